/*
 * Runs a hosted game under test. It creates the game class by reflection and wires it to
 * in-process providers through a TestServiceProvider. It then plays the configured test actions on
 * a two-thread scheduler or on key presses. Reload and pause move the host between the game and a
 * separately initialized sample app, waiting on the calling thread; both are synchronized on the
 * driver, so they do not overlap. _game is the shared state: reload replaces it, and the status
 * listener and pause action show whatever it currently holds.
 */
package com.torsara.test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.AssetProvider;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.IAppStatusListener;
import com.torsara.sdk.interfaces.IEventListener;
import com.torsara.sdk.interfaces.IEventProvider;
import com.torsara.sdk.interfaces.INotificationPublisher;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.ISocialItemListener;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.test.action.PauseAction;
import com.torsara.test.action.TestAction;
import com.torsara.test.app.SampleApp;
import com.torsara.test.mock.GameHost;
import com.torsara.test.mock.TestServiceProvider;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * generic test class processing simulated actions
 */
public class TestDriver<T extends HostedGame> {

    private TestDataProvider _dataProvider;
    private GameHost _host;
    private TestContext _testContext;
    /**
     * The same list object TestRun filled; it is read once, in start().
     */
    private List<TestAction> _events;
    private Class<T> _gameClass;
    private String _language;

    private ILog _log;
    private INotificationPublisher _notificationPublisher;
    private HostedGame _sampleApp;
    private SocialProvider _socialProvider;
    private AssetProvider _assetProvider;
    private EventProvider _eventProvider;
    private IServiceProvider _serviceProvider;
    private IAppStatusListener _appStatusListener;
    /**
     * Answer given to the game's show requests; TestRun sets it after construction and before
     * start().
     */
    private boolean _requestShowsSuccess;
    private HostedGame _game;
    private ScheduledExecutorService _executorService;

    public TestDriver(final GameHost host, Class<T> gameClass, TestContext testContext,
            TestDataProvider dataProvider, List<TestAction> testActions, String language) {

        _log = testContext.getLog();
        _host = host;
        _testContext = testContext;
        _dataProvider = dataProvider;
        _events = testActions;
        _gameClass = gameClass;
        _language = language;

        // The providers are built before createServiceProvider, which passes them into the service
        // provider and reads _language, assigned above.
        _notificationPublisher = new NotificationPublisher();
        _assetProvider = new AssetProvider(_dataProvider.getAssets());
        _eventProvider = new EventProvider();
        _socialProvider = new SocialProvider();
        _appStatusListener = new AppStatusListener();

        _serviceProvider = createServiceProvider("TestedApp");

        // Two threads run the memory logger and all periodic actions; a pause holds one thread for
        // its whole duration, so other tasks can wait.
        _executorService = Executors.newScheduledThreadPool(2);
    }

    public void start() {

        startMemoryLogger();

        // The sample app exists before any action runs, since reload and pause switch to it.
        _sampleApp = createSampleApp();

        _game = createAndInit(_gameClass);

        // The key shortcuts replace any input processor set before.
        Gdx.input.setInputProcessor(new DefaultInputProcessor());

        simulateEvents();

    }

    private void simulateEvents() {
        for (final TestAction event : _events) {
            final int frequency = event.getFrequency();
            Runnable runnable = createRunnable(event);

            // A positive frequency repeats the action every that many seconds, first after one
            // period: frequency 10 runs it at 10 s, 20 s and so on. Zero or less runs it once,
            // right now, on the caller's thread and in list order, so such a Pause blocks start()
            // for its duration.
            if (frequency > 0) {
                _executorService.scheduleAtFixedRate(runnable, frequency, frequency, TimeUnit.SECONDS);
            }
            else {
                runnable.run();
            }
        }
    }

    private Runnable createRunnable(final TestAction action) {
        return new Runnable() {
            @Override
            public void run() {

                // Types without a case here do nothing; NewSocial passes null, so items of any
                // network qualify.
                switch (action.getType()) {
                case Reload:
                    reloadAction();
                    break;
                case Pause:
                    PauseAction pause = (PauseAction)action;
                    pauseAction(pause.getDuration());
                    break;
                case Event:
                    eventAction();
                    break;
                case NewSocial:
                    newSocialAction(null);
                    break;
                }
            }
        };
    }

    public void stop() {
        // Cancels scheduled actions and interrupts running ones, which ends a waiting reload or
        // pause through waitSeconds.
        _executorService.shutdownNow();
    }

    public final void setRequestShowResult(boolean isSuccess) {
        _requestShowsSuccess = isSuccess;
    }

    private synchronized void reloadAction() {
        _log.info("RELOAD");

        printMemoryUsage();

        // The old game is hidden behind the sample app for two seconds before it is disposed; a
        // fresh instance is then created and initialized.
        if (_game != null) {
            _host.switchToGameWithTransition(_sampleApp);

            waitSeconds(2);

            _game.dispose();
        }

        // Nothing switches to the new game here; AppStatusListener does so when a Ready state is
        // reported.
        _game = createAndInit(_gameClass);

        printMemoryUsage();
    }

    private synchronized void pauseAction(int duration) {
        _log.info("PAUSE");

        printMemoryUsage();

        // Skipped when there is no game or the current game is the sample app.
        if (_game != null && _game != _sampleApp) {
            _log.info("Switching to sample app");
            _host.switchToGameWithTransition(_sampleApp);

            _log.info("Waiting");
            // If stop() interrupts this wait, the exception skips the switch back, and the sample
            // app stays shown.
            waitSeconds(duration);

            _log.info("Switching back");
            _host.switchToGameWithTransition(_game);
        }

        printMemoryUsage();
    }

    private void newSocialAction(SocialNetwork network) {
        SocialItem item = _dataProvider.getNextSocialItem(network);
        if (item != null) {
            _log.info("NEW SOCIAL Id:" + item.getId());
            // Stamped with the current time on each send, since the same objects come round again.
            item.setCreatedTime(DateTime.now());

            // Delivered only if a listener is registered for the item's feed id; otherwise nothing
            // happens.
            _socialProvider.onNewItem(item.getMatchedFeedId(), item);
        }
        else {
            _log.warn("No NewSocialItems configured");
        }
    }

    private void eventAction() {
        // Also called from EventProvider.connect and the E key, so all three share the one
        // round-robin counter.
        EventData data = _dataProvider.getNextEvent();
        if (data != null) {
            _eventProvider.onEvent(data.getRoutingKey(), data.getData());
        }
        else {
            _log.warn("No Notifications configured");
        }
    }

    private void executeDelayed(final int seconds, final Runnable action) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000 * seconds);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

                action.run();
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void waitSeconds(int seconds) {
        try {
            // 1000 * seconds is int milliseconds; for example, 2 gives 2000.
            Thread.sleep(1000 * seconds);
        }
        catch (InterruptedException e) {
            // stop() ends the action here
            Thread.currentThread().interrupt();
            // The exception is unchecked, so the calling action aborts; on a scheduler thread,
            // that periodic task then gets no further runs.
            throw new IllegalStateException("Interrupted while waiting.", e);
        }
    }

    private void printMemoryUsage() {
        _log.info(_testContext.getMemoryUsage());
    }

    private HostedGame createGame(Class<T> gameClass) {
        try {
            // Class.newInstance needs an accessible no-argument constructor; any failure,
            // including one thrown by that constructor, becomes an IllegalStateException.
            return gameClass.newInstance();
        }
        catch (Exception e) {
            throw new IllegalStateException("Failed to create the test game.", e);
        }
    }

    private HostedGame createAndInit(Class<T> gameClass) {
        // Also assigns _game, so the field already holds the new game while initialize runs and
        // the listener can switch to it then.
        _game = createGame(gameClass);
        _game.initialize(_serviceProvider, _dataProvider.getFeeds(), false, _language);

        // Cached items are replayed after initialize on every creation, so a reloaded game
        // receives them again; only feeds with a registered listener get them.
        for (SocialItem item : _dataProvider.getCachedItems()) {
            _log.info("Adding cached social item:" + item.getId());
            _socialProvider.onNewItem(item.getMatchedFeedId(), item);
        }

        return _game;
    }

    private IServiceProvider createServiceProvider(String appName) {

        // Each call creates a separate service provider, but all share the driver's social, asset,
        // event, notification and status objects; only the sub-log and app name differ.
        TestServiceProvider serviceProvider = new TestServiceProvider(_testContext.getDownloadService(),
                _testContext.getVideoPlayer(), _testContext.getWebCore(), _socialProvider, _assetProvider,
                _testContext.getAdProvider(), _testContext.getLog().getSubLog(appName), _notificationPublisher,
                _eventProvider, _testContext.getBus(), appName, _language, _appStatusListener, _testContext.getObjectMapper());

        return serviceProvider;
    }

    private HostedGame createSampleApp() {
        HostedGame app = new SampleApp();
        IServiceProvider serviceProvider = createServiceProvider("SampleApp");
        // The sample app gets no feed definitions and, through its own service provider, the same
        // status listener as the game.
        app.initialize(serviceProvider, null, false, _language);
        return app;
    }

    private void startMemoryLogger() {
        // Logs memory every 30 seconds, the first time 30 seconds after start, on the shared
        // scheduler until stop().
        _executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                printMemoryUsage();
            }
        }, 30, 30, TimeUnit.SECONDS);
    }

    /**
     * Shared by the game and the sample app through both service providers, so a Ready state from
     * either switches the host to the current _game.
     */
    private class AppStatusListener implements IAppStatusListener {
        @Override
        public void onStateChanged(AppState appState) {
            if (appState == AppState.Ready) {
                _host.switchToGameWithTransition(_game);
            }
        }

        @Override
        public boolean requestShow() {
            // Only a true flag switches to the game.
            if (_requestShowsSuccess) {
                _host.switchToGameWithTransition(_game);
                return true;
            }
            return false;
        }

        @Override
        public boolean requestShow(String appsAsset) {
            // The asset name is ignored.
            return requestShow();
        }
    }

    private class DefaultInputProcessor implements InputProcessor {

        /**
         * Returns true for every key, mapped or not, so every key-down counts as handled. E and S
         * run on the input thread, while R and P start new threads because their waits would block
         * it.
         */
        @Override
        public boolean keyDown(int keycode) {
            switch (keycode) {
            case Input.Keys.E:
                _log.info("Pressed E");
                eventAction();
                break;
            case Input.Keys.S:
                _log.info("Pressed S");
                newSocialAction(null);
                break;
            case Input.Keys.R:
                _log.info("Pressed R");
                Thread t1 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        reloadAction();
                    }
                });
                t1.start();

                break;
            case Input.Keys.P:
                _log.info("Pressed P");
                Thread t2 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        pauseAction(3);
                    }
                });
                t2.start();

                break;
            case Input.Keys.NUM_2:
                // Number keys resize the window: 2 and 4 landscape, 3 and 5 portrait, all
                // windowed; 1 goes fullscreen at the desktop resolution.
                Gdx.graphics.setDisplayMode(960, 540, false);
                break;
            case Input.Keys.NUM_3:
                Gdx.graphics.setDisplayMode(540, 960, false);
                break;
            case Input.Keys.NUM_4:
                Gdx.graphics.setDisplayMode(1920, 1080, false);
                break;
            case Input.Keys.NUM_5:
                Gdx.graphics.setDisplayMode(1080, 1920, false);
                break;
            case Input.Keys.NUM_1:
                Gdx.graphics.setDisplayMode(Gdx.graphics.getDesktopDisplayMode().width, Gdx.graphics
                        .getDesktopDisplayMode().height, true);
                break;
            }
            return true;
        }

        @Override
        public boolean keyUp(int keycode) {
            return false;
        }

        @Override
        public boolean keyTyped(char character) {
            return false;
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            return false;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            return false;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            return false;
        }

        @Override
        public boolean mouseMoved(int screenX, int screenY) {
            return false;
        }

        @Override
        public boolean scrolled(int amount) {
            return false;
        }
    }

    /**
     * Keeps one listener per feed id: adding for an existing id replaces it, and removing clears
     * the id whatever listener is passed. Hashtable synchronizes the map calls across the
     * scheduler and input threads.
     */
    private class SocialProvider implements ISocialProvider {

        private Hashtable<String, ISocialItemListener> _listeners;

        public SocialProvider() {
            _listeners = new Hashtable<String, ISocialItemListener>();
        }

        @Override
        public void addListener(String feedId, ISocialItemListener listener) {
            _listeners.put(feedId, listener);
        }

        @Override
        public void removeListener(String feedId, ISocialItemListener listener) {
            _listeners.remove(feedId);
        }

        void onNewItem(String feedId, SocialItem item) {
            if (_listeners.containsKey(feedId)) {
                _listeners.get(feedId).onNewItem(feedId, item);
            }
        }

        void onUpdateItem(String feedId, SocialItem item) {
            if (_listeners.containsKey(feedId)) {
                _listeners.get(feedId).onUpdateItem(feedId, item);
            }
        }

        void onDeleteItem(String feedId, String itemId) {
            if (_listeners.containsKey(feedId)) {
                _listeners.get(feedId).onDeleteItem(feedId, itemId);
            }
        }

    }

    /**
     * Holds one listener; connecting replaces it and at once delivers the next configured event,
     * or logs a warning if there is none.
     */
    private class EventProvider implements IEventProvider {

        private IEventListener _eventListener;

        @Override
        public void connect(IEventListener listener) {
            _eventListener = listener;

            eventAction();
        }

        void onEvent(String routingKey, String data) {
            // Events sent before any connect are dropped.
            if (_eventListener != null) {
                _eventListener.onEvent(routingKey, data);
            }
        }
    }

    private class NotificationPublisher implements INotificationPublisher {

        @Override
        public void post(SocialItem socialItem) {
        }

        @Override
        public void post(String text) {
        }

    }
}
