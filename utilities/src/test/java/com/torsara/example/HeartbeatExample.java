package com.torsara.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.stubs.messaging.MessagingService;
import com.torsara.utilities.DeviceApps;
import com.torsara.utilities.logging.AndroidLog;
import com.torsara.utilities.messaging.IMessage;
import com.torsara.utilities.messaging.IMessageConsumer;
import com.torsara.utilities.messaging.ISubscriber;
import com.torsara.utilities.messaging.websockets.ChannelFactory;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The example of README: a player app's activity, hosted by Robolectric with the stand-in device apps,
 * sends a heartbeat through the stand-in messaging service, and a monitor app subscribed there gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatExample {

    @Test
    public void playerSendsItsHeartbeatToTheMonitor() throws Exception {
        MessagingService service = new MessagingService().start(0);
        ChannelFactory monitor = new ChannelFactory("Monitor", service.getUrl(), new ObjectMapper(),
                new AndroidLog("Monitor"));
        monitor.setToken("monitor-token");
        final BlockingQueue<IMessage> received = new LinkedBlockingQueue<>();
        ISubscriber subscriber = monitor.subscribe(new IMessageConsumer() {
            @Override
            public void onMessage(IMessage message) {
                // Called off the test thread; the queue hands the message over to poll below.
                received.add(message);
            }
        });
        try {
            // The device row's environment decides which settings file BaseActivity loads.
            DeviceApps.install("development");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeartbeatActivity.class)
                    .putExtra(HeartbeatActivity.EXTRA_MESSAGING_URL, service.getUrl());
            ActivityController<HeartbeatActivity> player = Robolectric.buildActivity(HeartbeatActivity.class, intent)
                    .setup();
            String sent = player.get().getSent();
            System.out.println("Sent:     " + sent);

            // poll gives null after twenty seconds without a message, which the next assertion
            // reports.
            IMessage message = received.poll(20, TimeUnit.SECONDS);
            assertNotNull("the monitor got no heartbeat", message);
            String body = new String(message.getBody(), StandardCharsets.UTF_8);
            System.out.println("Received: [" + message.getRoutingKey() + "] " + body);

            assertEquals("Heartbeat", message.getRoutingKey());
            assertArrayEquals(sent.getBytes(StandardCharsets.UTF_8), message.getBody());
            // Destroying the activity disposes its MessageSender.
            player.destroy();
        } finally {
            subscriber.close();
            monitor.close();
            service.stop();
        }
    }
}
