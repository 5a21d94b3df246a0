/*
 * Starts one TestRun of ProbeGame in a 320x240 LWJGL3 window shared by all tests. The tests run in
 * name order because each builds on the state the previous one left: the first game, a switch away
 * and back, a reload, then a refused change. ProbeGame records what the host delivers in
 * concurrent lists and volatile fields that the test thread polls with waitFor. All data is added
 * before the window opens, and TestRun.run starts on its own thread once the window exists.
 */
package com.torsara.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.torsara.player.hosting.launcher.data.AssetType;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.ISocialItemListener;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.twitter.TwitterItem;
import com.torsara.sdk.model.social.yelp.YelpItem;
import com.torsara.test.action.TestAction;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A TestRun of a small game in a real window (run under Xvfb): what the game gets, switches and reloads.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TestRunTest {
    /**
     * Each ProbeGame constructor adds itself, so the list shows the instances created: index 0 is
     * the first game, index 1 the one made by reload.
     */
    private static final List<ProbeGame> GAMES = new CopyOnWriteArrayList<>();
    private static TestRun _run;
    private static Thread _window;

    /** Counts what reaches its screen. */
    public static class ProbeGame extends HostedGame {
        final List<SocialItem> items = new CopyOnWriteArrayList<>();
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Written on the render thread and read by the test thread.
         */
        volatile int frames;
        volatile int pauses;
        volatile int resumes;
        volatile int hides;
        volatile long resumed;
        String language;
        Map<String, Object> config;

        public ProbeGame() {
            GAMES.add(this);
        }

        @Override
        public void initialize(IServiceProvider serviceProvider) {
            super.initialize(serviceProvider);
            language = serviceProvider.getLocalizer().getLanguage();
            config = serviceProvider.getAssetProvider().getSingle("config");
            serviceProvider.getSocialProvider().connect(new ISocialItemListener() {
                @Override
                public void onNewItem(String feedId, SocialItem item) {
                    items.add(item);
                }

                @Override
                public void onUpdateItem(String feedId, SocialItem item) {
                }

                @Override
                public void onDeleteItem(String feedId, String itemId) {
                }
            });
            serviceProvider.getEventProvider().connect((key, data) -> events.add(key + ":" + data));
            serviceProvider.getAppStatusListener().onStateChanged(AppState.Ready);
        }

        @Override
        public void create() {
            setScreen(new ScreenAdapter() {
                @Override
                public void render(float delta) {
                    // A frame count above zero is the sign that this game is the one being
                    // rendered.
                    frames++;
                }

                @Override
                public void pause() {
                    pauses++;
                }

                @Override
                public void resume() {
                    resumes++;
                    // Time of the last resume, compared by the switch test with the moment it
                    // asked for the transition.
                    resumed = System.currentTimeMillis();
                }

                @Override
                public void hide() {
                    hides++;
                }
            });
        }

        @Override
        public int getVersion() {
            return 1;
        }
    }

    @BeforeClass
    public static void startWindow() throws Exception {
        _run = new TestRun(ProbeGame.class, new TestContext());
        _run.setUp();
        _run.setLanguage("Deutsch");
        TwitterItem cached = new TwitterItem();
        cached.setId("cached");
        cached.setMatchedFeedId("tweets");
        _run.addCachedSocialItem(cached);
        _run.addNewSocialItem(new YelpItem());
        _run.addEvent("news", "1");
        _run.addEvent("weather", "2");
        _run.addAsset("Config", AssetType.Object, false, "{\"speed\": 3}");
        // A NewSocial action, which brings the game's item count to eight.
        _run.addTestAction(new TestAction(TestAction.Type.NewSocial, -1));

        final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(320, 240);
        config.disableAudio(true);
        config.setWindowListener(new Lwjgl3WindowAdapter() {
            @Override
            public void created(Lwjgl3Window window) {
                // run starts only once the window exists, on its own thread rather than the
                // window's.
                new Thread(_run::run).start();
            }
        });
        // The Lwjgl3Application constructor runs the main loop and returns only when the
        // application exits, so it gets a thread of its own, joined in closeWindow.
        _window = new Thread(() -> new Lwjgl3Application(_run.getHost(), config));
        _window.start();
        // Waits until one game exists, has received all eight social items and has rendered a
        // frame.
        waitFor(() -> GAMES.size() == 1 && GAMES.get(0).items.size() == 8 && GAMES.get(0).frames > 0);
    }

    @AfterClass
    public static void closeWindow() throws Exception {
        // Gdx.app is null if the application never started; exit ends the loop so the window
        // thread can be joined.
        if (Gdx.app != null) {
            Gdx.app.exit();
        }
        _window.join(10000);
        _run.stop();
    }

    /**
     * Polls every 20 ms and fails the test after ten seconds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void a_theGameGetsItsDataThroughTheServiceProvider() throws Exception {
        ProbeGame game = GAMES.get(0);
        assertEquals("Deutsch", game.language);
        assertEquals(3, game.config.get("speed"));
        // the six default items of setUp(), the cached one, then the new one of the NewSocial action
        assertEquals("cached", game.items.get(6).getId());
        SocialItem fresh = game.items.get(7);
        assertEquals("feedId", fresh.getMatchedFeedId());
        assertEquals("1", fresh.getId());
        assertTrue(fresh.getCreatedTime().isAfter(DateTime.now().minusMinutes(1)));

        assertEquals("news:1", game.events.get(0));
        Gdx.input.getInputProcessor().keyDown(Input.Keys.E);
        // The key press on the host's input processor delivers the next event before keyDown
        // returns, as this check right after it expects.
        assertEquals("weather:2", game.events.get(1));
    }

    @Test
    public void b_aSwitchWithTransitionEndsOnTheNextGame() throws Exception {
        final ProbeGame game = GAMES.get(0);
        final ProbeGame other = new ProbeGame();
        // Built by the test rather than the host, so it is taken out of GAMES to keep index 1 for
        // the reloaded game.
        GAMES.remove(other);
        _run.getHost().switchToGame(other, null);
        waitFor(() -> other.frames > 0);
        // Switching away paused the first game exactly once.
        assertEquals(1, game.pauses);

        int resumes = game.resumes;
        long start = System.currentTimeMillis();
        _run.getHost().switchToGameWithTransition(game);
        waitFor(() -> game.resumes > resumes);
        // The transition takes at least 900 ms before the first game is resumed.
        assertTrue(game.resumed - start >= 900);
        assertEquals(1, other.pauses);
        int frames = game.frames;
        waitFor(() -> game.frames > frames + 2);
    }

    @Test
    public void c_reloadGivesANewGameInstance() throws Exception {
        // Reload builds a new ProbeGame that adds itself at index 1; the old screen is hidden
        // once, and the new game receives the same data, with the cached item again at index 6.
        Gdx.input.getInputProcessor().keyDown(Input.Keys.R);
        waitFor(() -> GAMES.size() == 2 && GAMES.get(1).frames > 0);
        assertNotSame(GAMES.get(0), GAMES.get(1));
        assertEquals(1, GAMES.get(0).hides);
        assertEquals("cached", GAMES.get(1).items.get(6).getId());
    }

    @Test
    public void d_aChangeWhileRunningIsRefused() {
        try {
            // The run has started, so addEvent throws IllegalStateException.
            _run.addEvent("late", "3");
            fail("added an event to a running test");
        } catch (IllegalStateException expected) {
        }
    }
}
