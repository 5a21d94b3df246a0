/*
 * Checks MetricProvider's heartbeats with Clock.Provider replaced by a TimeProvider that always
 * returns one fixed instant, so creation times compare exactly. Event and rate metrics are posted
 * or incremented and a value provider is registered; createHeartbeat is expected to take the event
 * and rate metrics once and leave them empty for the next call, while value metrics are asked for
 * again each time. The second test serialises a heartbeat with Jackson and reads the tree back to
 * check the JSON property names and the date form. The clock is put back after each test because
 * Clock.Provider is static.
 */
package com.torsara.utilities.metric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.utilities.Clock;
import com.torsara.utilities.TimeProvider;

import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MetricProviderTest {

    /**
     * 1400000000000 ms since the epoch; the serialised dates are expected to carry this same
     * number.
     */
    private static final DateTime NOW = new DateTime(1400000000000L);

    @Before
    public void fixTheClock() {
        Clock.Provider = new TimeProvider() {
            @Override
            public DateTime getTime() {
                return NOW;
            }
        };
    }

    @After
    public void restoreTheClock() {
        // Without this the fixed time would stay in place for other tests in the same JVM.
        Clock.Provider = new TimeProvider();
    }

    @Test
    public void heartbeatTakesEachMetricOnceAndResetsTheCounters() {
        MetricProvider provider = new MetricProvider();
        // Two posts under the same category and name end up as one event metric with two events.
        provider.post(MetricCategory.Messaging, "Failed", "first");
        provider.post(MetricCategory.Messaging, "Failed", "second");
        provider.increment(MetricCategory.Download, "Bytes", 40);
        // The one-argument increment adds 1, so the rate count is 40 + 1 = 41.
        provider.increment(MetricCategory.Download, "Bytes");
        provider.addValueMetricProvider(new IValueMetricProvider() {
            @Override
            public List<ValueMetric> getValues() {
                return Collections.singletonList(new ValueMetric(MetricCategory.Player, "Pending", 3));
            }
        });

        Heartbeat heartbeat = provider.createHeartbeat("edu-7");

        assertEquals("edu-7", heartbeat.getEduId());
        assertEquals(NOW, heartbeat.getCreated());
        assertEquals(1, heartbeat.getEventMetrics().size());
        assertEquals(2, heartbeat.getEventMetrics().get(0).getEvents().size());
        assertEquals(1, heartbeat.getRateMetrics().size());
        assertEquals(41, heartbeat.getRateMetrics().get(0).getCount());
        assertEquals(1, heartbeat.getValueMetrics().size());

        // The event and rate metrics are already taken, but the value provider is asked again and
        // still gives its one value.
        Heartbeat next = provider.createHeartbeat("edu-7");
        assertTrue(next.getEventMetrics().isEmpty());
        assertTrue(next.getRateMetrics().isEmpty());
        assertEquals(1, next.getValueMetrics().size());
    }

    @Test
    public void heartbeatSerialisesWithItsJsonNamesAndWcfDates() throws Exception {
        MetricProvider provider = new MetricProvider();
        provider.post(MetricCategory.Social, "Feed", "loaded");
        provider.increment(MetricCategory.Apps, "Started", 2);

        JsonNode json = new ObjectMapper().readTree(
                new ObjectMapper().writeValueAsString(provider.createHeartbeat("edu-1")));

        assertEquals("edu-1", json.get("EduId").asText());
        // Dates come out as /Date(millis)/ strings with the epoch milliseconds of NOW.
        assertEquals("/Date(1400000000000)/", json.get("Created").asText());
        JsonNode event = json.get("EventMetrics").get(0);
        assertEquals("Social", event.get("Category").asText());
        assertEquals("Feed", event.get("Name").asText());
        assertEquals("loaded", event.get("Events").get(0).get("Message").asText());
        assertEquals("/Date(1400000000000)/", event.get("Events").get(0).get("Created").asText());
        assertEquals(2, json.get("RateMetrics").get(0).get("Count").asLong());
        // No value provider is registered here, yet ValueMetrics is present as an empty array.
        assertEquals(0, json.get("ValueMetrics").size());
    }
}
