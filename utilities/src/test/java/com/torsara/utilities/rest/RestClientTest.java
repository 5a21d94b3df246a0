/*
 * Runs RestClient against a local RestApi server under Robolectric: a post stores a message under
 * a token query parameter, then get with an array type and getList read it back. The other tests
 * check failures: a refusal or a non-success status comes out as RestClientException carrying the
 * server's message or the status, and a body that is not the expected envelope, or whose result
 * cannot bind to the asked type, as JsonParseException. Kept mirrors the JSON fields of a stored
 * message and is also used by the sender tests.
 */
package com.torsara.utilities.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.common.rest.JsonParseException;
import com.torsara.common.rest.RestClientException;
import com.torsara.stubs.rest.RestApi;
import com.torsara.utilities.logging.AndroidLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RestClient (android.net.Uri, so under Robolectric) against the REST API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /** A kept message as the stand-in returns it. */
    public static class Kept {
        /**
         * Public fields named as the JSON properties, so Jackson binds them without setters.
         */
        public String exchange;
        public String routingKey;
        public String message;
        public String correlationId;
    }

    private RestApi _api;
    private RestClient _client;
    private String _endpoint;

    @Before
    public void start() throws Exception {
        // Port 0 picks a free port for each test's server.
        _api = new RestApi().start(0);
        _client = new RestClient(new ObjectMapper(), new AndroidLog("Test"));
        _endpoint = _api.getUrl() + "v1/edumonitoring/message/send";
    }

    @After
    public void stop() {
        _api.stop();
    }

    @Test
    public void postsJsonAndGetsTheResultIntoTheAskedType() throws Exception {
        // The token holds a space and an ampersand, so it has to reach the server as one query
        // value to match.
        Map<String, String> token = Collections.singletonMap("token", "device 1&2");
        String body = "{\"exchange\":\"adserver\",\"routingKey\":\"ads.play\",\"message\":\"hello\",\"correlationId\":\"c1\"}";

        // The post returns the envelope's result bound to String; here the test expects the stored
        // message text.
        assertEquals("hello", _client.post(_endpoint, body, String.class, token));

        List<Kept> list = _client.getList(_endpoint, Kept.class, token);
        assertEquals(1, list.size());
        assertEquals("adserver", list.get(0).exchange);
        assertEquals("ads.play", list.get(0).routingKey);
        assertEquals("hello", list.get(0).message);
        assertEquals("c1", list.get(0).correlationId);

        Kept[] array = _client.get(_endpoint, Kept[].class, token);
        assertEquals("ads.play", array[0].routingKey);
        // the query parameter is what tells the tokens apart
        assertEquals(0, _client.get(_endpoint, Kept[].class, Collections.singletonMap("token", "device 1")).length);
    }

    @Test
    public void refusalsAndOtherStatusesGiveRestClientException() throws Exception {
        try {
            // This getList overload sends no query parameters, so no token at all.
            _client.getList(_endpoint, Kept.class);
            fail("no token: refused");
        } catch (RestClientException e) {
            assertEquals("InvalidToken: A token is required.", e.getMessage());
        }
        try {
            _client.get(_api.getUrl() + "v1/edumonitoring/unknown", Kept[].class, Collections.singletonMap("token", "t"));
            fail("404");
        } catch (RestClientException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("404"));
            // A plain status failure carries no cause.
            assertNull(e.getCause());
        }
    }

    @Test
    public void bodyThatIsNotTheEnvelopeOrNotTheTypeGivesJsonParseException() throws Exception {
        try {
            _client.get(_api.getUrl(), Kept.class);
            fail("a plain-text page is not the envelope");
        } catch (JsonParseException expected) {
        }
        try {
            // The token is given so the post is accepted, but the result cannot bind to Integer,
            // so parsing fails.
            _client.post(_endpoint, "{\"message\":\"hello\"}", Integer.class, Collections.singletonMap("token", "t"));
            fail("the Result is no Integer");
        } catch (JsonParseException expected) {
        }
    }
}
