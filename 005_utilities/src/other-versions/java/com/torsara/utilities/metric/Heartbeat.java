/*
 * A snapshot sent for one eduId. It holds its creation time from Clock and the event, rate and
 * value metrics that MetricProvider adds. The getters return the live lists, and the creation time
 * is written through JsonDateToWCFStringSerializer.
 */
package com.torsara.utilities.metric;

import com.torsara.utilities.Clock;
import com.torsara.utilities.json.JsonDateToWCFStringSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public class Heartbeat {
    private final String _eduId;
    private final DateTime _created;
    private final List<EventMetric> _eventMetrics;
    private final List<RateMetric> _rateMetrics;
    private final List<ValueMetric> _valueMetrics;

    public Heartbeat(String eduId) {
        _eduId = eduId;
        _created = Clock.now();

        _eventMetrics = new ArrayList<EventMetric>();
        _rateMetrics = new ArrayList<RateMetric>();
        _valueMetrics = new ArrayList<ValueMetric>();
    }

    /**
     * Stores the given object itself. For this reason MetricProvider passes copies, so that its
     * later resets cannot empty what was added here.
     */
    public void addEventMetric(EventMetric metric) {
        _eventMetrics.add(metric);
    }

    public void addRateMetric(RateMetric metric) {
        _rateMetrics.add(metric);
    }

    /**
     * Appends every element of metrics in order. A null collection makes ArrayList.addAll throw
     * NullPointerException.
     */
    public void addValueMetrics(Collection<ValueMetric> metrics){
        _valueMetrics.addAll(metrics);
    }

    public String getEduId(){
        return _eduId;
    }

    @JsonSerialize(using = JsonDateToWCFStringSerializer.class)
    public DateTime getCreated(){
        return _created;
    }

    public List<EventMetric> getEventMetrics(){
        return _eventMetrics;
    }

    public List<RateMetric> getRateMetrics(){
        return _rateMetrics;
    }

    public List<ValueMetric> getValueMetrics() {
        return _valueMetrics;
    }
}
