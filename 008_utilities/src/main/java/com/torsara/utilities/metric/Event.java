/*
 * Records one message with the time it was created, taken from Clock.now() in the constructor.
 * Jackson writes it as Created and Message, with the date formatted by the WCF string serializer.
 */
package com.torsara.utilities.metric;

import com.torsara.utilities.Clock;
import com.torsara.utilities.json.JsonDateToWCFStringSerializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.joda.time.DateTime;

/**
 * Represents an event occurrence.
 */
public class Event
{
    private final DateTime _created;
    private final String _message;

    public Event(String message)
    {
        this._created = Clock.now();
        this._message = message;
    }

    @JsonSerialize(using=JsonDateToWCFStringSerializer.class)
    @JsonProperty("Created")
    public DateTime getCreated() { return this._created; }

    @JsonProperty("Message")
    public String getMessage() { return this._message; }
}
