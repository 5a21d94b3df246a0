/*
 * Collects event messages under one category and name until reset clears them. Each message is
 * stamped with its own time as it is added, and Jackson writes the list as Events.
 */
package com.torsara.utilities.metric;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an event metric.
 */
public class EventMetric extends Metric
{
    private final List<Event> _events;

    public EventMetric(MetricCategory category, String name)
    {
        super(category, name);
        this._events = new ArrayList<>();
    }

    public EventMetric(EventMetric metric)
    {
        this(metric.getCategory(), metric.getName());
        // The copy gets its own list, so adding to or resetting it leaves the source's list alone,
        // but the Event objects themselves are shared.
        this._events.addAll(metric.getEvents());
    }

    public void add(String message)
    {
        this._events.add(new Event(message));
    }

    public void reset()
    {
        this._events.clear();
    }

    @JsonProperty("Events")
    public List<Event> getEvents() { return this._events; }
}
