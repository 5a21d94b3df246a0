package com.torsara.utilities.messaging.websockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.stubs.messaging.MessagingService;
import com.torsara.utilities.messaging.IMessage;
import com.torsara.utilities.messaging.IMessageConsumer;
import com.torsara.utilities.messaging.IPublisher;
import com.torsara.utilities.messaging.TestLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class ChannelFactoryTest {

    @Rule
    public final Timeout timeout = Timeout.seconds(30);

    private MessagingService _service;
    private final List<ChannelFactory> _factories = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        _service = new MessagingService().start(0);
    }

    @After
    public void stopService() {
        for (ChannelFactory factory : _factories) {
            factory.close();
        }
        _service.stop();
    }

    /** A factory of the app with a token, pointed at the stand-in. */
    public static ChannelFactory factory(MessagingService service, String appName) {
        ChannelFactory factory = new ChannelFactory(appName, service.getUrl(), new ObjectMapper(), new TestLog(appName));
        factory.setToken("token-" + appName);
        return factory;
    }

    private ChannelFactory factory(String appName) {
        ChannelFactory factory = factory(_service, appName);
        _factories.add(factory);
        return factory;
    }

    /** Keeps what a subscription hands over. */
    public static class Inbox implements IMessageConsumer {
        public final BlockingQueue<IMessage> messages = new LinkedBlockingQueue<>();

        @Override
        public void onMessage(IMessage message) {
            messages.add(message);
        }

        public IMessage next() throws InterruptedException {
            IMessage message = messages.poll(10, TimeUnit.SECONDS);
            assertNotNull("no message within 10 s", message);
            return message;
        }
    }

    public static String body(IMessage message) {
        return new String(message.getBody(), StandardCharsets.UTF_8);
    }

    @Test
    public void messagePublishedThroughOneFactoryReachesTheSubscriberOfAnother() throws Exception {
        ChannelFactory screen = factory("Screen");
        assertNull(screen.getConnectionState());
        Inbox inbox = new Inbox();
        screen.subscribe(inbox);
        assertEquals("ONLINE", screen.getConnectionState());

        IPublisher publisher = factory("Player").createPublisher();
        publisher.publish("ads.play", "adserver", "{\"Ad\":7}", "corr-1");

        IMessage message = inbox.next();
        assertEquals("ads.play", message.getRoutingKey());
        assertEquals("{\"Ad\":7}", body(message));
        assertEquals(8, message.getBodySize());
        assertEquals("corr-1", message.getCorrelationId());
        assertEquals(Arrays.asList("Connect Screen", "Connect Player"), _service.getRegistrations());
    }

    @Test
    public void closedSubscriberGetsNoMoreMessagesWhileTheOthersDo() throws Exception {
        ChannelFactory screen = factory("Screen");
        Inbox closed = new Inbox();
        Inbox open = new Inbox();
        screen.subscribe(closed).close();
        screen.subscribe(open);

        factory("Player").createPublisher().publish("ads.log", "adserver", "hello");

        IMessage message = open.next();
        assertEquals("hello", body(message));
        assertNotNull(message.getCorrelationId());
        // the channel hands a message to all its consumers in one go: the closed one is past
        assertTrue(closed.messages.isEmpty());
    }

    @Test
    public void droppedConnectionIsFollowedByAReconnectAndSendingGoesOn() throws Exception {
        ChannelFactory screen = factory("Screen");
        Inbox inbox = new Inbox();
        screen.subscribe(inbox);
        ChannelFactory player = factory("Player");
        IPublisher publisher = player.createPublisher();

        _service.dropConnections();

        long deadline = System.currentTimeMillis() + 10000;
        List<String> registrations;
        do {
            Thread.sleep(50);
            registrations = _service.getRegistrations();
        } while (!(registrations.contains("Reconnect Screen") && registrations.contains("Reconnect Player")
                && "ONLINE".equals(screen.getConnectionState()) && "ONLINE".equals(player.getConnectionState()))
                && System.currentTimeMillis() < deadline);
        assertTrue(registrations.toString(), registrations.contains("Reconnect Screen"));
        assertTrue(registrations.toString(), registrations.contains("Reconnect Player"));

        publisher.publish("ads.play", "adserver", "after the drop");
        assertEquals("after the drop", body(inbox.next()));
    }
}
