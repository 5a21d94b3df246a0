package com.torsara.utilities.metric;

/**
 * Events and counters are pushed in through this interface, while value metrics are pulled from
 * the registered providers.
 */
public interface IMetricProvider {
    /**
     * Post an event that adds event metric.
     * An event message must be human readable.
     */
    void post(MetricCategory category, String metricName, String eventMessage);
    
    /**
     * Increments a metric counter.
     */
    void increment(MetricCategory category, String metricName, long count);
    
    /**
     * Increments a metric counter by 1.
     */
    void increment(MetricCategory category, String metricName);

    /**
     * Registers a Value Metric Provider in a system
     * @param valueMetricProvider
     */
    void addValueMetricProvider(IValueMetricProvider valueMetricProvider);
}
