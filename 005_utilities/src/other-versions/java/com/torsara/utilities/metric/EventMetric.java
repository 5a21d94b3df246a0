/*
 * A named list of Event objects that MetricProvider fills through add and empties through reset.
 */
package com.torsara.utilities.metric;

import java.util.ArrayList;
import java.util.List;

public class EventMetric extends Metric {
    private final List<Event> _events;
    
    public EventMetric(MetricCategory category, String name){
        super(category, name);
        
        _events = new ArrayList<Event>();
    }
    
    /**
     * Clone
     */
    public EventMetric(EventMetric metric){
        // Copies the events into this object's own new list, so resetting the source afterwards
        // leaves the copy intact.
        this(metric.getCategory(), metric.getName());
        
        _events.addAll(metric.getEvents());
    }
    
    public void add(String message){
        _events.add(new Event(message));
    }
    
    public void reset(){
        _events.clear();
    }
    
    public List<Event> getEvents(){
        return _events;
    }
}
