package com.torsara.utilities.metric;

import java.util.List;

/**
 * Polled for a fresh list each time a heartbeat is built.
 */
public interface IValueMetricProvider {
    /**
     * Retrieves current application value metrics
     * @return current application value metrics
     */
    List<ValueMetric> getValues();
}
