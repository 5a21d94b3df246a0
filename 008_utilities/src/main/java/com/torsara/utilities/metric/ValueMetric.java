/*
 * Holds one value of any type, fixed at construction, under a category and name; Jackson writes it
 * as Value.
 */
package com.torsara.utilities.metric;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a value metric.
 */
public class ValueMetric extends Metric
{
    private final Object _value;

    public ValueMetric(MetricCategory category, String name, Object value)
    {
        super(category, name);
        this._value = value;
    }

    @JsonProperty("Value")
    public Object getValue()
    {
        return this._value;
    }
}
