/*
 * Gathers one device's metrics into a single object that Jackson writes with the properties EduId,
 * Created, EventMetrics, RateMetrics and ValueMetrics. The creation time is fixed when the object
 * is built, from Clock.now(). Callers fill it through the add methods, which append to internal
 * lists. The getters return those same lists, so any change made through them also appears in the
 * serialized output.
 */
package com.torsara.utilities.metric;

import com.torsara.utilities.Clock;
import com.torsara.utilities.json.JsonDateToWCFStringSerializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Represents a collection of metrics for an edge device that should be sent to the server.
 */
public class Heartbeat
{
    private final String _eduId;
    private final DateTime _created;
    private final List<EventMetric> _eventMetrics;
    private final List<RateMetric> _rateMetrics;
    private final List<ValueMetric> _valueMetrics;

    public Heartbeat (String eduId)
    {
        this._eduId         = eduId;
        this._created       = Clock.now();
        this._eventMetrics  = new ArrayList<>();
        this._rateMetrics   = new ArrayList<>();
        this._valueMetrics  = new ArrayList<>();
    }

    public void addEventMetric(EventMetric metric)
    {
        this._eventMetrics.add(metric);
    }

    public void addRateMetric(RateMetric metric)
    {
        this._rateMetrics.add(metric);
    }

    /**
     * Appends each element of the collection in its iteration order. Event and rate metrics, by
     * contrast, are added one at a time.
     */
    public void addValueMetrics(Collection<ValueMetric> metrics)
    {
        this._valueMetrics.addAll(metrics);
    }

    @JsonProperty("EduId")
    public String         getEduId()          { return this._eduId; }
    @JsonProperty("Created")
    @JsonSerialize(using=JsonDateToWCFStringSerializer.class)
    public DateTime       getCreated()        { return this._created; }
    @JsonProperty("EventMetrics")
    public List<EventMetric> getEventMetrics() { return this._eventMetrics; }
    @JsonProperty("RateMetrics")
    public List<RateMetric> getRateMetrics() { return this._rateMetrics; }
    @JsonProperty("ValueMetrics")
    public List<ValueMetric> getValueMetrics() { return this._valueMetrics; }
}
