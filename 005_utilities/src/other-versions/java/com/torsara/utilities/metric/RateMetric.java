/*
 * A running count for one category and name. MetricProvider adds to it, copies it into a
 * heartbeat, and then resets it to zero.
 */
package com.torsara.utilities.metric;

public class RateMetric extends Metric {
    private long _count;

    public RateMetric(MetricCategory category, String name) {
        super(category, name);
    }

    public RateMetric(RateMetric metric){
        this(metric.getCategory(), metric.getName());

        _count = metric.getCount();
    }

    public void increment(long count){
        _count += count;
    }

    public void reset(){
        _count = 0L;
    }

    public long getCount(){
        return _count;
    }
}
