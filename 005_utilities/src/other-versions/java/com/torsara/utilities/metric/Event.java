/*
 * A human-readable message stamped with Clock.now() when it is built. Neither value changes
 * afterwards, and the time is written through JsonDateToWCFStringSerializer.
 */
package com.torsara.utilities.metric;

import com.torsara.utilities.Clock;
import com.torsara.utilities.json.JsonDateToWCFStringSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.joda.time.DateTime;

public class Event {
    private final DateTime _created;
    private final String _message;
    
    public Event(String message){
        _created = Clock.now();
        _message = message;
    }
    
    @JsonSerialize(using =  JsonDateToWCFStringSerializer.class)
    public DateTime getCreated(){
        return _created;
    }
    
    public String getMessage(){
        return _message;
    }
}
