/*
 * Pairs a category and a name with a value object of any type, fixed when the object is built.
 */
package com.torsara.utilities.metric;

public class ValueMetric extends Metric {
    private final Object _value;

    public ValueMetric(MetricCategory category, String name, Object value) {
        super(category, name);
        _value = value;
    }

    public Object getValue() {
        return _value;
    }
}
