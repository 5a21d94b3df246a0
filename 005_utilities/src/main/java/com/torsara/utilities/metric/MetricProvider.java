/*
 * Gathers metrics from many threads and drains them into Heartbeat snapshots. post and increment
 * each find or create one EventMetric or RateMetric for a category-and-name key, holding the lock
 * of that metric's map, and then add to it. createHeartbeat copies each metric that holds data and
 * resets the live metric, so each event or count is reported once. It also asks every registered
 * value provider for its current values, and those providers are never reset.
 */
package com.torsara.utilities.metric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetricProvider
        implements IMetricProvider {

    private final Map<String, EventMetric> _eventMetrics;
    private final Map<String, RateMetric> _rateMetrics;
    private final List<IValueMetricProvider> _valueMetricProviders;

    public MetricProvider() {

        _eventMetrics = new HashMap<String, EventMetric>();
        _rateMetrics = new HashMap<String, RateMetric>();
        _valueMetricProviders = new ArrayList<IValueMetricProvider>();
    }

    @Override
    public void post(MetricCategory category, String metricName, String eventMessage) {
        synchronized (_eventMetrics) {
            // The key joins category and name with an underscore: Player and "plays" give
            // "Player_plays", so the same pair always reaches the same metric.
            String key = String.format("%s_%s", category, metricName);
            EventMetric metric = _eventMetrics.get(key);
            if (metric == null) {
                metric = new EventMetric(category, metricName);
                _eventMetrics.put(key, metric);
            }
            metric.add(eventMessage);
        }
    }

    @Override
    public void increment(MetricCategory category, String metricName, long count) {
        synchronized (_rateMetrics) {
            String key = String.format("%s_%s", category, metricName);
            RateMetric metric = _rateMetrics.get(key);
            if (metric == null) {
                metric = new RateMetric(category, metricName);
                _rateMetrics.put(key, metric);
            }
            metric.increment(count);
        }
    }

    @Override
    public void increment(MetricCategory category, String metricName) {
        increment(category, metricName, 1);
    }

    @Override
    public void addValueMetricProvider(IValueMetricProvider valueMetricProvider) {
        synchronized (_valueMetricProviders){
            _valueMetricProviders.add(valueMetricProvider);
        }
    }

    /**
     * Each map is locked on its own. A post or increment that lands between the sections is not
     * lost; it stays in its map and shows in the next heartbeat.
     */
    public Heartbeat createHeartbeat(String eduId) {
        Heartbeat heartbeat = new Heartbeat(eduId);

        synchronized (_eventMetrics) {
            for (EventMetric metric : _eventMetrics.values()) {
                if (!metric.getEvents().isEmpty()) {
                    heartbeat.addEventMetric(new EventMetric(metric));
                    metric.reset();
                }
            }
        }

        synchronized (_rateMetrics) {
            for (RateMetric metric : _rateMetrics.values()) {
                // A count brought back to zero is skipped and not reset. For example, +5 then -5
                // leaves zero. Entries are never removed from the maps, even when idle.
                if (metric.getCount() > 0) {
                    heartbeat.addRateMetric(new RateMetric(metric));
                    metric.reset();
                }
            }
        }

        synchronized (_valueMetricProviders){
            for (IValueMetricProvider valueMetricProvider : _valueMetricProviders){
                heartbeat.addValueMetrics(valueMetricProvider.getValues());
            }
        }

        return heartbeat;
    }
}
