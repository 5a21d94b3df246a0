/*
 * Counts occurrences under a category and name. increment adds any amount, reset returns the count
 * to zero, and Jackson writes the total as Count.
 */
package com.torsara.utilities.metric;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a rate metric.
 */
public class RateMetric extends Metric
{
    private long _count;

    public RateMetric(MetricCategory category, String name)
    {
        super(category, name);
        this._count = 0;
    }

    /**
     * Copies the current count, so the copy stays fixed while the source keeps counting.
     */
    public RateMetric(RateMetric metric)
    {
        this(metric.getCategory(), metric.getName());
        this._count = metric.getCount();
    }

    public void increment(long amount)
    {
        this._count += amount;
    }

    public void reset()
    {
        this._count = 0;
    }

    @JsonProperty("Count")
    public long getCount() { return this._count; }
}
