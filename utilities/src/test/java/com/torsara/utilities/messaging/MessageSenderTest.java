/*
 * Drives MessageSender over websocket channels against a local MessagingService, with a "Screen"
 * factory subscribed as receiver and the sender publishing through the "Player" factory. Sends
 * queue up until start, are published from the sender's own thread, and are counted in a
 * MetricProvider that the tests read back by building heartbeats. Each heartbeat carries only the
 * counts since the one before, so readHeartbeat adds them into running totals and awaitHeartbeat
 * polls until a total is reached. Teardown disposes the sender before closing both factories and
 * stopping the service.
 */
package com.torsara.utilities.messaging;

import static com.torsara.utilities.messaging.websockets.ChannelFactoryTest.body;
import static com.torsara.utilities.messaging.websockets.ChannelFactoryTest.factory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.stubs.messaging.MessagingService;
import com.torsara.utilities.messaging.websockets.ChannelFactory;
import com.torsara.utilities.messaging.websockets.ChannelFactoryTest.Inbox;
import com.torsara.utilities.metric.Event;
import com.torsara.utilities.metric.EventMetric;
import com.torsara.utilities.metric.Heartbeat;
import com.torsara.utilities.metric.MetricProvider;
import com.torsara.utilities.metric.RateMetric;
import com.torsara.utilities.metric.ValueMetric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** messaging.MessageSender over the websocket ChannelFactory, against the messaging-service stand-in. */
public class MessageSenderTest {

    /**
     * A test still waiting after 30 s fails instead of hanging the run.
     */
    @Rule
    public final Timeout timeout = Timeout.seconds(30);

    private MessagingService _service;
    private ChannelFactory _screen;
    private ChannelFactory _player;
    private MetricProvider _metrics;
    private MessageSender _sender;

    /**
     * Running totals across heartbeats: rate counts by name, every event as "name message", and
     * the last MessagesPending value seen.
     */
    private final Map<String, Long> _counts = new HashMap<>();
    private final List<String> _events = new ArrayList<>();
    private Object _pending;

    @Before
    public void start() throws Exception {
        _service = new MessagingService().start(0);
        _screen = factory(_service, "Screen");
        _player = factory(_service, "Player");
        _metrics = new MetricProvider();
        _sender = new MessageSender(_player, new ObjectMapper(), _metrics, new TestLog("Player"));
    }

    @After
    public void stop() {
        _sender.dispose();
        _screen.close();
        _player.close();
        _service.stop();
    }

    /** Adds up the metrics of one heartbeat (each heartbeat takes the counts since the last). */
    private void readHeartbeat() {
        Heartbeat heartbeat = _metrics.createHeartbeat("edu-1");
        for (RateMetric metric : heartbeat.getRateMetrics()) {
            Long count = _counts.get(metric.getName());
            // A name not seen before starts from 0, so two heartbeats reporting 1 and then 2 leave
            // a total of 3.
            _counts.put(metric.getName(), (count == null ? 0 : count) + metric.getCount());
        }
        for (EventMetric metric : heartbeat.getEventMetrics()) {
            for (Event event : metric.getEvents()) {
                _events.add(metric.getName() + " " + event.getMessage());
            }
        }
        for (ValueMetric metric : heartbeat.getValueMetrics()) {
            // Only the latest pending value matters, so each heartbeat that reports it overwrites
            // the one before.
            if (metric.getName().equals("MessagesPending")) {
                _pending = metric.getValue();
            }
        }
    }

    private long count(String name) {
        Long count = _counts.get(name);
        return count == null ? 0 : count;
    }

    /**
     * Polls every 20 ms for up to 10 s; with isEvent it compares the number of all events seen,
     * whatever their name.
     */
    private void awaitHeartbeat(String what, long count, boolean isEvent) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            readHeartbeat();
            if ((isEvent ? _events.size() : count(what)) >= count) {
                return;
            }
            Thread.sleep(20);
        }
        fail(what + " did not reach " + count + " within 10 s");
    }

    @Test
    public void sendsObjectsAndStringsFromItsThreadAndCountsThem() throws Exception {
        Inbox inbox = new Inbox();
        _screen.subscribe(inbox);

        // Before start nothing is published: both sends stay pending and no send is counted yet.
        _sender.send(Collections.singletonMap("Ad", 7), "adserver", "ads.play", "corr-1");
        _sender.send("plain text", "adserver", "ads.log");
        readHeartbeat();
        assertEquals(2, _pending);
        assertEquals(0, count("TotalMessagesSent"));

        _sender.start();
        Map<String, IMessage> received = new HashMap<>();
        // Arrival order is not assumed, so the two messages are keyed by routing key.
        for (int i = 0; i < 2; i++) {
            IMessage message = inbox.next();
            received.put(message.getRoutingKey(), message);
        }
        assertEquals("{\"Ad\":7}", body(received.get("ads.play")));
        assertEquals("corr-1", received.get("ads.play").getCorrelationId());
        assertEquals("plain text", body(received.get("ads.log")));
        // A string sent without a correlation id still arrives with one.
        assertNotNull(received.get("ads.log").getCorrelationId());

        awaitHeartbeat("TotalMessagesSent", 2, false);
        assertEquals(2, count("TotalMessagesSent"));
        // Bytes are counted from the message bodies: 8 + 10 = 18.
        assertEquals("{\"Ad\":7}".length() + "plain text".length(), count("TotalBytesSent"));
        assertEquals(0, _pending);

        // stopped, it keeps what is sent pending; started again, it sends it
        _sender.stop();
        _sender.send("later", "adserver", "ads.log");
        readHeartbeat();
        assertEquals(1, _pending);
        _sender.start();
        assertEquals("later", body(inbox.next()));
        // stop() must not come while a publish waits for its reply: Channel swallows the interrupt
        awaitHeartbeat("TotalMessagesSent", 3, false);
    }

    @Test
    public void publishThatThrowsIsPostedAsFailedMessage() throws Exception {
        _sender.start();
        _sender.send("first", "adserver", "ads.log");
        awaitHeartbeat("TotalMessagesSent", 1, false);

        // its publisher's channel is closed under it: publishing throws
        _player.close();
        _sender.send("second", "adserver", "ads.log");
        // The failed publish shows up as a FailedMessage event rather than as an exception from
        // send.
        awaitHeartbeat("FailedMessage", 1, true);

        // The event text begins with the id of the message that failed.
        assertTrue(_events.toString(), _events.get(0).startsWith("FailedMessage [MessageId: "));
        // Only the first, successful publish counts as sent.
        assertEquals(1, count("TotalMessagesSent"));
    }
}
