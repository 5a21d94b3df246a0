/*
 * Tests BaseWebView through RecordingView, a subclass that only notes the last loaded URL or HTML
 * and the refresh interval. For each test Gdx.app is swapped for a proxy that collects the
 * runnables posted to the GL thread instead of running them, so a test can run one by hand. The
 * tests cover which of URL and HTML a page loads, the exception for a page with neither, a resize
 * run after dispose, and ordering of views by their pages' Order.
 */
package com.torsara.player.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.sdk.interfaces.IWebViewListener;
import com.torsara.sdk.interfaces.InvalidWebpageException;
import com.torsara.sdk.model.html.WebPage;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BaseWebViewTest {
    private Application _app;
    private final List<Runnable> _posted = new ArrayList<>();

    /** Records what BaseWebView asks of the web engine. */
    static class RecordingView extends BaseWebView {
        /**
         * Each load replaces this with url: or html: and the content, so a test sees only the
         * latest load.
         */
        String loaded = "";
        /**
         * -1 shows that setRefreshInterval has not been called yet.
         */
        int refreshInterval = -1;

        RecordingView() {
            super(4, 4);
        }

        @Override
        public void setRefreshInterval(int interval) {
            refreshInterval = interval;
            // Passes the value on so that BaseWebView's own handling still runs.
            super.setRefreshInterval(interval);
        }

        @Override
        protected void setListener(IWebViewListener listener) {
        }

        @Override
        public void render(Texture texture) {
        }

        void setMobile(boolean useMobile) {
        }

        void setJavascript(String js) {
        }

        void setLogin(String username, String password) {
        }

        void setToken(String token) {
        }

        void loadURL(String url) {
            loaded = "url:" + url;
        }

        void loadHTML(String html) {
            loaded = "html:" + html;
        }

        void enableJavascript(boolean enabled) {
        }

        void setScale(int percent) {
        }
    }

    @Before
    public void setUp() {
        // the constructor posts the creation of its texture to the GL thread: here kept, not run
        _app = Gdx.app;
        // The handler returns null for every method and records only postRunnable's argument; an
        // Application method with a primitive return type would throw NullPointerException through
        // this proxy.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Application.class}, (proxy, method, args) -> {
                    if (method.getName().equals("postRunnable")) {
                        _posted.add((Runnable) args[0]);
                    }
                    return null;
                });
    }

    @After
    public void tearDown() {
        // Puts back the Gdx.app saved in setUp so the proxy does not reach other test classes.
        Gdx.app = _app;
    }

    private static WebPage page(String json) throws Exception {
        // Pages come from JSON through Jackson, so keys such as URL, HTML, RefreshInterval and
        // Order must match WebPage's mapping.
        return new ObjectMapper().readValue(json, WebPage.class);
    }

    @Test
    public void loadsTheUrlBeforeTheHtmlAndNeedsOneOfThem() throws Exception {
        RecordingView view = new RecordingView();
        // With both URL and HTML set only the URL is loaded, and RefreshInterval 5 reaches
        // setRefreshInterval.
        view.loadPage(page("{\"URL\": \"http://127.0.0.1/page\", \"HTML\": \"<p>hi</p>\", \"RefreshInterval\": 5}"));
        assertEquals("url:http://127.0.0.1/page", view.loaded);
        assertEquals(5, view.refreshInterval);

        // An empty URL counts as absent, so the HTML is loaded instead.
        view.loadPage(page("{\"URL\": \"\", \"HTML\": \"<p>hi</p>\"}"));
        assertEquals("html:<p>hi</p>", view.loaded);

        try {
            // With neither URL nor HTML, loadPage throws InvalidWebpageException.
            view.loadPage(page("{}"));
            fail("loaded a page without URL or HTML");
        } catch (InvalidWebpageException expected) {
        }
        view.dispose();
    }

    @Test
    public void aResizeRunningAfterDisposeIsSkipped() {
        RecordingView view = new RecordingView();
        view.resize(8, 8);
        view.dispose();
        // Index 0 holds the runnable posted by the constructor and index 1 the one posted by
        // resize; running the latter after dispose must not throw.
        _posted.get(1).run();
    }

    @Test
    public void viewsCompareByTheOrderOfTheirPages() throws Exception {
        RecordingView first = new RecordingView();
        first.loadPage(page("{\"HTML\": \"a\", \"Order\": 1}"));
        RecordingView third = new RecordingView();
        third.loadPage(page("{\"HTML\": \"c\", \"Order\": 3}"));

        assertTrue(first.compareTo(third) < 0);
        assertTrue(third.compareTo(first) > 0);
        // Against a view with no page loaded, a view with a page gives exactly -1.
        assertEquals(-1, first.compareTo(new RecordingView()));
        try {
            // compareTo takes Object, as IWebView is Comparable of Object, yet an argument that is
            // not a view throws ClassCastException.
            first.compareTo("page");
            fail("compared with a string");
        } catch (ClassCastException expected) {
        }
    }
}
