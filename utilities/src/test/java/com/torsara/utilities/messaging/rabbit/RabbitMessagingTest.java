/*
 * Integration tests of RabbitChannelFactory, RabbitChannel, MessageQueue and
 * RabbitQueueSubscription against a real local broker. Each test instance picks a random run id so
 * its queue and routing keys cannot meet those of other runs, and tearDown deletes that queue.
 * Broker calls run through bounded, which runs them on a daemon pool and gives up after 15 s,
 * since a call into the code under test may not return on its own. The tests cover delivery,
 * binding and unbinding, queue recreation, channel and connection recovery, refusal of a
 * conflicting declare, dispose during a wait, and TLS on the wire.
 */
package com.torsara.utilities.messaging.rabbit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torsara.common.logging.ILog;
import com.torsara.utilities.AppSettings;
import com.torsara.utilities.logging.AndroidLog;
import com.torsara.utilities.messaging.IMessage;
import com.torsara.utilities.messaging.MessagingException;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs against the RabbitMQ broker at 127.0.0.1:5672 (guest/guest); see README.
 * The code under test retries forever while the broker cannot be reached, so every call runs bounded in time.
 */
@RunWith(RobolectricTestRunner.class)
public class RabbitMessagingTest {
    /**
     * 5672 is the standard plain AMQP port, used by both the probe and the settings.
     */
    private static final int BROKER_PORT = 5672;
    /**
     * Upper bound for each bounded call and for each wait on a background future.
     */
    private static final long WAIT_SECONDS = 15;

    /**
     * Fresh for every test, since JUnit builds a new instance per test method.
     */
    private final String _run = UUID.randomUUID().toString();
    private final String _queueName = "torsara-test-" + _run;
    private final String _keyA = _run + ".a";
    private final String _keyB = _run + ".b";
    /**
     * Daemon threads keep a call that never returns from holding the JVM open after the run.
     */
    private final ExecutorService _executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    private String _exchange;
    private RabbitChannelFactory _factory;

    @Before
    public void setUp() throws Exception {
        // A 2 s connection probe fails the test at once, with a clear message, when no broker
        // listens.
        try (Socket probe = new Socket()) {
            probe.connect(new InetSocketAddress("127.0.0.1", BROKER_PORT), 2000);
        } catch (Exception e) {
            fail("These tests need RabbitMQ at 127.0.0.1:" + BROKER_PORT + " (see README): " + e);
        }
        // Settings are installed before the config and factory are built, so both take this host
        // and port.
        AppSettings.setProperties(settings(BROKER_PORT, false));
        RabbitExchangeConfig config = new RabbitExchangeConfig();
        _exchange = config.getName();
        _factory = new RabbitChannelFactory(config, new AndroidLog("RabbitMessagingTest"));
    }

    @After
    public void tearDown() throws Exception {
        try {
            // A setUp that failed before the factory was built leaves nothing to clean up.
            if (_factory == null)
                return;
            // Deletes the test queue through a fresh channel, then disposes the factory, all
            // within the time bound.
            bounded(() -> {
                RabbitChannel channel = _factory.createChannel();
                channel.deleteQueue(_queueName);
                channel.dispose();
                _factory.dispose();
                return null;
            });
        } finally {
            // Interrupts any background call still running, such as a getNext that never returned.
            _executor.shutdownNow();
        }
    }

    private static Properties settings(int port, boolean ssl) {
        Properties properties = new Properties();
        // amq.direct is the broker's built-in direct exchange, so a message reaches only queues
        // bound with exactly its routing key.
        properties.setProperty("rabbit_exchange", "amq.direct");
        properties.setProperty("rabbit_server", "127.0.0.1");
        properties.setProperty("rabbit_user", "guest");
        properties.setProperty("rabbit_password", "guest");
        properties.setProperty("rabbit_port", Integer.toString(port));
        properties.setProperty("rabbit_heartbeat", "15");
        properties.setProperty("rabbit_timeout", "5000");
        properties.setProperty("rabbit_ssl", Boolean.toString(ssl));
        return properties;
    }

    /**
     * Waits at most 15 s, and a timeout surfaces as TimeoutException. An ExecutionException is
     * unwrapped so that an AssertionError or the call's own exception reaches JUnit as itself, and
     * the future is cancelled with interruption whether or not the call finished.
     */
    private <T> T bounded(Callable<T> call) throws Exception {
        Future<T> future = _executor.submit(call);
        try {
            return future.get(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            throw (Exception) e.getCause();
        } finally {
            future.cancel(true);
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String text(IMessage message) {
        return new String(message.getBody(), StandardCharsets.UTF_8);
    }

    @Test
    public void publishedMessageReachesTheSubscribedQueue() throws Exception {
        bounded(() -> {
            MessageQueue queue = new MessageQueue(_queueName);
            // false keeps any existing queue of this name, unlike the true passed in the recreate
            // test.
            RabbitQueueSubscription subscription = _factory.createSubscription(queue, false);
            queue.bind(subscription.getChannel(), _exchange, _keyA);

            RabbitChannel publisher = _factory.createChannel();
            publisher.publish(_exchange, _keyA, bytes("first"), "correlation-1");
            // A null correlation id must come back as null, not as an empty or generated id.
            publisher.publish(_exchange, _keyA, bytes("second"), null);

            IMessage first = subscription.getNext();
            assertEquals(_keyA, first.getRoutingKey());
            assertEquals("first", text(first));
            assertEquals("correlation-1", first.getCorrelationId());
            assertEquals(bytes("first").length, first.getBodySize());

            IMessage second = subscription.getNext();
            assertEquals("second", text(second));
            assertNull(second.getCorrelationId());
            // Delivery tags rise on one channel, so the second tag exceeds the first.
            assertTrue(second.getTag() > first.getTag());

            subscription.dispose();
            publisher.dispose();
            return null;
        });
    }

    @Test
    public void unboundRoutingKeyNoLongerArrives() throws Exception {
        bounded(() -> {
            MessageQueue queue = new MessageQueue(_queueName);
            RabbitQueueSubscription subscription = _factory.createSubscription(queue, false);
            queue.bind(subscription.getChannel(), _exchange, _keyA);
            queue.bind(subscription.getChannel(), _exchange, _keyB);
            // Binding and then unbinding _keyB must leave only _keyA routed to the queue.
            queue.unbind(subscription.getChannel(), _exchange, _keyB);

            RabbitChannel publisher = _factory.createChannel();
            publisher.publish(_exchange, _keyB, bytes("unbound"), null);
            // The unbound message goes first, so if it were still routed, getNext would return it
            // before "bound".
            publisher.publish(_exchange, _keyA, bytes("bound"), null);

            IMessage message = subscription.getNext();
            assertEquals(_keyA, message.getRoutingKey());
            assertEquals("bound", text(message));
            return null;
        });
    }

    @Test
    public void createSubscriptionDeletesTheOldQueueWhenAskedAndRecreateBindsAgain() throws Exception {
        bounded(() -> {
            MessageQueue queue = new MessageQueue(_queueName);
            RabbitQueueSubscription old = _factory.createSubscription(queue, false);
            queue.bind(old.getChannel(), _exchange, _keyA);
            RabbitChannel publisher = _factory.createChannel();
            publisher.publish(_exchange, _keyA, bytes("old"), null);
            // "old" is still waiting in the queue when its subscription is disposed.
            old.dispose();

            // true deletes the old queue, so "old" is gone and the first message read must be
            // "new"; recreate has to restore the _keyA binding for "new" to arrive.
            RabbitQueueSubscription subscription = _factory.createSubscription(queue, true);
            queue.recreate(subscription.getChannel());
            publisher.publish(_exchange, _keyA, bytes("new"), null);

            assertEquals("new", text(subscription.getNext()));
            return null;
        });
    }

    @Test
    public void closedChannelIsReopenedByTheNextCall() throws Exception {
        bounded(() -> {
            MessageQueue queue = new MessageQueue(_queueName);
            RabbitQueueSubscription subscription = _factory.createSubscription(queue, false);
            queue.bind(subscription.getChannel(), _exchange, _keyA);

            RabbitChannel publisher = _factory.createChannel();
            // the broker closes a channel that publishes to a missing exchange
            publisher.publish("torsara-missing-" + _run, _keyA, bytes("lost"), null);
            // Succeeds only if the channel the broker closed is reopened by this call.
            publisher.bindQueue(_queueName, _exchange, _keyA);
            publisher.publish(_exchange, _keyA, bytes("after"), null);

            assertEquals("after", text(subscription.getNext()));
            return null;
        });
    }

    @Test
    public void aRequestTheBrokerRefusesFailsInsteadOfRetryingForever() throws Exception {
        bounded(() -> {
            RabbitChannel channel = _factory.createChannel();
            // The same name declared again with the other pair of flags conflicts and is refused
            // by the broker; the call must throw MessagingException rather than retry.
            channel.declareQueue(_queueName, false, true);
            try {
                channel.declareQueue(_queueName, true, false);
                fail("the queue exists with other settings");
            } catch (MessagingException expected) {
            }
            channel.dispose();
            return null;
        });
    }

    @Test
    public void disposeEndsAGetNextThatWaitsOnAnIdleQueue() throws Exception {
        MessageQueue queue = new MessageQueue(_queueName);
        RabbitQueueSubscription subscription = bounded(() -> {
            RabbitQueueSubscription created = _factory.createSubscription(queue, false);
            queue.bind(created.getChannel(), _exchange, _keyA);
            _factory.createChannel().publish(_exchange, _keyA, bytes("first"), null);
            assertEquals("first", text(created.getNext()));
            return created;
        });
        // Left unbounded on purpose: this getNext waits on an empty queue until dispose ends it.
        Future<IMessage> next = _executor.submit(subscription::getNext);

        bounded(() -> {
            subscription.dispose();
            return null;
        });
        try {
            next.get(WAIT_SECONDS, TimeUnit.SECONDS);
            fail("nothing was published");
        } catch (ExecutionException e) {
            // The waiting call must end with MessagingException, not with a message and not by
            // hanging.
            assertTrue(e.getCause() instanceof MessagingException);
        }
    }

    @Test
    public void getNextAndPublishReconnectAfterTheConnectionIsClosedAndRestoreTheBindings() throws Exception {
        MessageQueue queue = new MessageQueue(_queueName);
        RabbitQueueSubscription subscription = bounded(() -> _factory.createSubscription(queue, false));
        RabbitChannel publisher = bounded(() -> {
            queue.bind(subscription.getChannel(), _exchange, _keyA);
            queue.bind(subscription.getChannel(), _exchange, _keyB);
            // _keyB is bound and then unbound before the disconnect, so a reconnection that
            // replays bindings must not bring it back.
            queue.unbind(subscription.getChannel(), _exchange, _keyB);
            RabbitChannel channel = _factory.createChannel();
            channel.publish(_exchange, _keyA, bytes("before"), null);
            assertEquals("before", text(subscription.getNext()));
            return channel;
        });

        // closing the connection closes both channels; the broker then deletes the auto-delete queue with its bindings
        bounded(() -> {
            _factory.dispose();
            return null;
        });

        // Waits in the background while the loop keeps publishing, since messages sent before the
        // queue and bindings are restored are lost; 50 rounds 200 ms apart allow about 10 s.
        Future<IMessage> next = _executor.submit(subscription::getNext);
        for (int i = 0; i < 50 && !next.isDone(); i++) {
            bounded(() -> {
                publisher.publish(_exchange, _keyB, bytes("unbound"), null);
                publisher.publish(_exchange, _keyA, bytes("after"), null);
                return null;
            });
            Thread.sleep(200);
        }
        IMessage message = next.get(WAIT_SECONDS, TimeUnit.SECONDS);
        assertEquals(_keyA, message.getRoutingKey());
        assertEquals("after", text(message));

        // Several copies of "after" may be queued; reading up to 100 messages until "end" checks
        // that none carries the unbound _keyB.
        bounded(() -> {
            publisher.publish(_exchange, _keyA, bytes("end"), null);
            for (int i = 0; i < 100; i++) {
                IMessage later = subscription.getNext();
                assertNotEquals(_keyB, later.getRoutingKey());
                if (text(later).equals("end"))
                    return null;
            }
            fail("the end message did not arrive");
            return null;
        });
    }

    @Test
    public void sslSettingMakesTheFactoryConnectWithTls() throws Exception {
        // Port 0 picks a free port; this listener only captures the client's first bytes and never
        // speaks AMQP.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            AppSettings.setProperties(settings(server.getLocalPort(), true));
            AtomicBoolean stop = new AtomicBoolean();
            // the factory retries until it connects; its log ends the attempt once the first bytes are seen
            ILog log = (ILog) Proxy.newProxyInstance(ILog.class.getClassLoader(), new Class<?>[]{ILog.class},
                    (proxy, method, args) -> {
                        // Every sub-log is the proxy itself, so all of them share the stop flag.
                        if (method.getName().equals("getSubLog"))
                            return proxy;
                        // Once stop is set, the next log call throws out of createChannel and ends
                        // its retries.
                        if (stop.get())
                            throw new IllegalStateException("stopped by the test");
                        return null;
                    });
            RabbitChannelFactory factory = new RabbitChannelFactory(new RabbitExchangeConfig(), log);
            Future<RabbitChannel> attempt = _executor.submit(factory::createChannel);

            byte[] start = new byte[3];
            // accept and read give up after 15 s instead of hanging when no connection comes.
            server.setSoTimeout((int) TimeUnit.SECONDS.toMillis(WAIT_SECONDS));
            try (Socket client = server.accept()) {
                InputStream input = client.getInputStream();
                // read may return fewer bytes than asked for, so it loops until all three are in.
                for (int read = 0; read < start.length; ) {
                    int count = input.read(start, read, start.length - read);
                    assertTrue("connection closed early", count > 0);
                    read += count;
                }
                stop.set(true);
            }
            // a TLS handshake record (type 22, version 3.x), not the plain "AMQP" protocol header
            assertArrayEquals(new byte[]{22, 3}, new byte[]{start[0], start[1]});
            try {
                attempt.get(WAIT_SECONDS, TimeUnit.SECONDS);
                fail("no broker answers here");
            } catch (ExecutionException e) {
                // The attempt ended through the log throwing, which shows the connection got no
                // further.
                assertEquals("stopped by the test", e.getCause().getMessage());
            }
        }
    }
}
