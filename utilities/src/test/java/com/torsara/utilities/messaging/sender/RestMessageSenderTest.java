/*
 * Drives a MessageSender built on a RestPublisher against a local RestApi server, then reads back
 * what that server kept for a token through the same RestClient. Setup overrides the configuration
 * so that only the monitoring_endpoint key resolves to the local server, so EndpointProvider hands
 * out local URLs for both sending and reading back. Results are awaited by polling rather than
 * read right after send: awaitKept queries the send endpoint until enough messages appear, and
 * logged scans Robolectric's captured log for an expected error line. The server is stopped after
 * each test.
 */
package com.torsara.utilities.messaging.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.stubs.rest.RestApi;
import com.torsara.utilities.EndpointProvider;
import com.torsara.utilities.configuration.Configuration;
import com.torsara.utilities.configuration.Environment;
import com.torsara.utilities.logging.AndroidLog;
import com.torsara.utilities.rest.RestClient;
import com.torsara.utilities.rest.RestClientTest.Kept;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** messaging.sender.MessageSender with RestPublisher, against the REST API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestMessageSenderTest {

    private RestApi _api;
    private RestClient _client;
    private EndpointProvider _endpoints;
    private MessageSender _sender;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick a free port; the endpoint paths below are appended to the
        // URL it then reports.
        _api = new RestApi().start(0);
        final String monitoring = _api.getUrl() + "v1/edumonitoring/";
        // the configs name hosts no run may call: monitoring_endpoint points at the stand-in
        Configuration config = new Configuration("1.0", Environment.Production) {
            @Override
            public String getString(String key) {
                // Every other key falls through to the production configuration unchanged.
                return key.equals("monitoring_endpoint") ? monitoring : super.getString(key);
            }
        };
        ObjectMapper mapper = new ObjectMapper();
        AndroidLog log = new AndroidLog("Test");
        _client = new RestClient(mapper, log);
        _endpoints = new EndpointProvider(config);
        _sender = new MessageSender(new RestPublisher(_client, _endpoints, mapper, log), mapper, log);
        // Clearing the shadow log here keeps setup output out of what logged() searches.
        ShadowLog.clear();
    }

    @After
    public void stop() {
        _api.stop();
    }

    /**
     * Returns the kept list once it holds at least count entries, polling every 20 ms; after 10 s
     * fail throws, so the final return is never reached.
     */
    private List<Kept> awaitKept(String token, int count) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Reading back is a GET on the send endpoint with the token as query parameter, so
            // only messages sent under that token come back.
            List<Kept> kept = _client.getList(_endpoints.getSendMessageEndpoint(), Kept.class, Collections.singletonMap("token", token));
            if (kept.size() >= count) {
                return kept;
            }
            Thread.sleep(20);
        }
        fail("fewer than " + count + " messages kept within 10 s");
        return null;
    }

    @Test(timeout = 30000)
    public void postsEachMessageWithTheToken() throws Exception {
        // start is expected to return true only on the first call; the repeat with the same token
        // returns false.
        assertTrue(_sender.start("device-1"));
        assertFalse(_sender.start("device-1"));

        // The map body goes out as JSON and the fourth argument is a correlation id; the
        // three-argument Message carries none, which the null check below relies on.
        _sender.send(new Message(Collections.singletonMap("Ad", 7), "adserver", "ads.play", "c1"));
        _sender.send(new Message("plain text", "adserver", "ads.log"));

        List<Kept> kept = awaitKept("device-1", 2);
        assertEquals(2, kept.size());
        // The kept list is expected in sending order: item 0 is the map message, item 1 the plain
        // text.
        assertEquals("adserver", kept.get(0).exchange);
        assertEquals("ads.play", kept.get(0).routingKey);
        assertEquals("{\"Ad\":7}", kept.get(0).message);
        assertEquals("c1", kept.get(0).correlationId);
        assertEquals("ads.log", kept.get(1).routingKey);
        assertEquals("plain text", kept.get(1).message);
        assertNull(kept.get(1).correlationId);
    }

    @Test(timeout = 30000)
    public void refusedPostIsLoggedAndSendingGoesOn() throws Exception {
        // An empty token makes the server refuse the post; the loop then waits up to 10 s for the
        // refusal to appear in the log.
        assertTrue(_sender.start(""));
        _sender.send(new Message("refused", "adserver", "ads.log"));
        long deadline = System.currentTimeMillis() + 10000;
        while (!logged("Could not publish data: InvalidToken: A token is required.") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(logged("Could not publish data: InvalidToken: A token is required."));

        // a second start only gives the publisher the token
        assertFalse(_sender.start("device-1"));
        _sender.send(new Message("sent", "adserver", "ads.log"));
        // Only the second message is expected under device-1, so the refused one was neither kept
        // nor resent under the new token.
        List<Kept> kept = awaitKept("device-1", 1);
        assertEquals(1, kept.size());
        assertEquals("sent", kept.get(0).message);
    }

    /**
     * Matches by substring against every captured log entry, whatever its tag or level.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
