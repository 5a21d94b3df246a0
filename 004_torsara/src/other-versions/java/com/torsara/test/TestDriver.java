package com.torsara.test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.test.action.PauseAction;
import com.torsara.test.action.TestAction;
import com.torsara.test.app.SampleApp;
import com.torsara.test.mock.GameHost;
import com.torsara.test.mock.TestServiceProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class TestDriver<T extends HostedGame> {
	private final TestDataProvider _dataProvider;
	private final GameHost _host;
	private final TestContext _testContext;
	private final List<TestAction> _events;
	private final Class<T> _gameClass;
	private final String _language;

	private final ILog _log;
	
	private final INotificationPublisher _notificationPublisher;
	private HostedGame _sampleApp;
	private final SocialProvider _socialProvider;
	private final AssetProvider _assetProvider;
	private final EventProvider _eventProvider;
	private final IServiceProvider _serviceProvider;
	private final IAppStatusListener _appStatusListener;
	/**
	 * Answer given by requestShow; it stays false until setRequestShowResult is called.
	 */
	private boolean _requestShowsSuccess;
	private HostedGame _game;
	
	/**
	 * Two threads serve the 30-second memory logger and every repeating test action, so two long
	 * pauses running together delay the other scheduled runs.
	 */
	private final ScheduledExecutorService _executorService;

	public TestDriver(GameHost host, 
			Class<T> gameClass, 
			TestContext testContext, 
			TestDataProvider dataProvider, 
			List<TestAction> events,
			String language) {
		_log = testContext.getLog();
		_host = host;
		_testContext = testContext;
		_dataProvider = dataProvider;
		_events = events;
		_gameClass = gameClass;
		_language = language;
		
		_notificationPublisher = new NotificationPublisher();
		
		_assetProvider = new AssetProvider(_dataProvider.getAssets(), _log);
		
		_eventProvider = new EventProvider();
		
		_socialProvider = new SocialProvider(_dataProvider.getFeeds());

		_appStatusListener = new AppStatusListener();
		
		// The game under test and the sample app each get their own service provider but share the
		// same social, event, asset, notification and status objects.
		_serviceProvider = createServiceProvider("TestedApp");
		
		_executorService = Executors.newScheduledThreadPool(2);
	}

	public void start() {
		startMemoryLogger();
		
		_sampleApp = createSampleApp();

		_game = createAndInit(_gameClass);
		Gdx.input.setInputProcessor(new DefaultInputProcessor());
		simulateEvents();
	}

	/**
	 * An action with a frequency above zero repeats every that many seconds, starting one period
	 * after start. For example, frequency 10 runs at 10 s, 20 s, 30 s. Zero or less runs once
	 * right away on the caller's thread.
	 */
	private void simulateEvents() {
		for(final TestAction event : _events){
			int frequency = event.getFrequency();
			final Runnable runnable = createRunnable(event);
			if (frequency > 0) {
				_executorService.scheduleAtFixedRate(runnable, frequency, frequency, TimeUnit.SECONDS);
			} else {
				runnable.run();
			}
		}
	}

	private Runnable createRunnable(final TestAction action) {
		return new Runnable() {
			@Override
			public void run() {
				// Only these four types do anything. A Pause action must be a PauseAction instance
				// for the cast to hold.
				switch (action.getType()) {
				case Reload:
					reloadAction();
					break;
				case Pause:
					final PauseAction pause = (PauseAction) action;
					pauseAction(pause.getDuration());
					break;
				case Event:
					eventAction();
					break;
				case NewSocial:
					newSocialAction(null);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Interrupts running scheduled actions and cancels pending ones. Threads started from the
	 * keyboard are not affected.
	 */
	public void stop() {
		_executorService.shutdownNow();
	}

	public final void setRequestShowResult(boolean isSuccess) {
		_requestShowsSuccess = isSuccess;
	}

	/**
	 * Synchronized with pauseAction so a reload and a pause never interleave. The old game is
	 * disposed two seconds after the host switches to the sample app, so it is no longer the
	 * displayed app when disposed.
	 */
	private synchronized void reloadAction() {
		_log.info("RELOAD");
		printMemoryUsage();
		
		if (_game != null) {
			_host.switchToGameWithTransition(_sampleApp);
			waitSeconds(2);
			_game.dispose();
		}

		// createAndInit also stores the new game in _game. If it later reports Ready,
		// AppStatusListener switches the host to it.
		_game = createAndInit(_gameClass);
		
		printMemoryUsage();
	}

	private synchronized void pauseAction(int duration){
		_log.info("PAUSE");
		printMemoryUsage();

		// Skipped when no game exists or the current game is the sample app itself.
		if ((_game != null) && (_game != _sampleApp)) {
			_log.info("Switching to sample app");
			_host.switchToGameWithTransition(_sampleApp);

			_log.info("Waiting");
			waitSeconds(duration);

			_log.info("Switching back");
			_host.switchToGameWithTransition(_game);
		}

		printMemoryUsage();	
	}

	/**
	 * Passes the given network, null from both callers, to the data provider. The item is stamped
	 * with the current time before delivery.
	 */
	private void newSocialAction(SocialNetwork network) {
		SocialItem item = _dataProvider.getNextSocialItem(network);
		
		if (item != null) {
			_log.info("NEW SOCIAL Id:" + item.getId());
			item.setCreatedTime(DateTime.now());
			_socialProvider.onNewItem(item.getMatchedFeedId(), item);
		} else {
			_log.warn("No NewSocialItems configured");
		}
	}

	private void eventAction(){
		final EventData data = _dataProvider.getNextEvent();

		if (data != null) {
			// Delivered only if a listener has connected to the event provider.
			_eventProvider.onEvent(data.getRoutingKey(), data.getData());
		} else {
			_log.warn("No Notifications configured");
		}
	}
	
	private void executeDelayed(final int seconds, final Runnable action) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000 * seconds);
				} catch (InterruptedException e) {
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
			Thread.sleep(1000 * seconds);
		} catch (InterruptedException e) {
			// stop() ends the action here
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while waiting.", e);
		}
	}

	private void printMemoryUsage() {
		_log.info(_testContext.getMemoryUsage());	
	}

	private HostedGame createGame(Class<T> gameClass) {
		try {
			return gameClass.newInstance();
		}
		catch(Exception e ) {
			throw new IllegalStateException("Failed to create the test game.", e);
		}
	}

	/**
	 * The game initializes before cached items are pushed, so a game that connects to the social
	 * provider inside initialize receives them. Items whose feed has no registered listener are
	 * dropped.
	 */
	private HostedGame createAndInit(Class<T> gameClass) {
		_game = createGame(gameClass);
		_game.initialize(_serviceProvider);

		for(SocialItem item : _dataProvider.getCachedItems()){
			_log.info("Adding cached social item:" + item.getId());

			_socialProvider.onNewItem(item.getMatchedFeedId(), item);
		}
		return _game;
	}

	private IServiceProvider createServiceProvider(String appName) {
		TestServiceProvider serviceProvider = new TestServiceProvider(
				_testContext.getDownloadService(),
				_testContext.getVideoPlayer(),
				_testContext.getWebCore(),
				_socialProvider,
				_assetProvider,
				_testContext.getAdProvider(),
				_testContext.getLog().getSubLog(appName), 
		    	_notificationPublisher, 
		    	_eventProvider, 
		    	_testContext.getBus(), 
		    	appName, 
		    	_language,
		    	_appStatusListener, 
		        _testContext.getObjectMapper());
		return serviceProvider; 
	}
	
	private HostedGame createSampleApp() {
		HostedGame app = new SampleApp();	
		IServiceProvider serviceProvider = createServiceProvider("SampleApp");
		app.initialize(serviceProvider);
		
		return app;	
	}
	
	/**
	 * First logs after 30 seconds, then every 30 seconds, on the shared executor.
	 */
	private void startMemoryLogger() {
		_executorService.scheduleAtFixedRate(new Runnable() {		
			@Override
			public void run() {
				printMemoryUsage();
			}
		}, 30, 30, TimeUnit.SECONDS);
	}
	
	/**
	 * Holds a single listener, which a later connect replaces. connect immediately delivers the
	 * next configured event, so each newly connected app gets one at once.
	 */
	private class EventProvider implements IEventProvider {
		private IEventListener _eventListener;

		public void connect(IEventListener listener) {
			_eventListener = listener;
			eventAction();
		}
		
		void onEvent(String routingKey, String data) {		
			if(_eventListener != null){
				_eventListener.onEvent(routingKey, data);
			}
		}
	}
	
	private class SocialProvider implements ISocialProvider {
		private final List<SocialFeedDefinition> _feeds;
		private final Map<String, ISocialItemListener> _listeners;
		
		public SocialProvider(List<SocialFeedDefinition> feeds) {
			_feeds = feeds;
			_listeners = Collections.synchronizedMap(new HashMap<String, ISocialItemListener>());
		}
		
		@Override
		public List<SocialFeedDefinition> getFeedDefinitions() {
			return Collections.unmodifiableList(_feeds);
		}

		/**
		 * Registers the listener under every feed id, replacing whichever app connected before,
		 * since both service providers share this object. Only the last app to connect receives
		 * items.
		 */
		@Override
		public void connect(ISocialItemListener listener) {
			for(SocialFeedDefinition feed:_feeds){
				_listeners.put(feed.getId(), listener);
			}
		}
		
		/**
		 * Items for a feed id with no listener are ignored.
		 */
		void onNewItem(String feedId, SocialItem item) {
			if(_listeners.containsKey(feedId)) {
				_listeners.get(feedId).onNewItem(feedId, item);
			}
		}
		
		void onUpdateItem(String feedId, SocialItem item) {
			if(_listeners.containsKey(feedId)) {
				_listeners.get(feedId).onUpdateItem(feedId, item);
			}
		}
		
		void onDeleteItem(String feedId, String itemId) {
			if(_listeners.containsKey(feedId)) {
				_listeners.get(feedId).onDeleteItem(feedId, itemId);	
			}
		}	
	}
	/**
	 * keyDown reports every key as handled by returning true, and all other input is left
	 * unhandled.
	 */
	private class DefaultInputProcessor implements InputProcessor {
		
		@Override
		public boolean keyDown(int keycode) {
			switch (keycode) {
			// Window resizing
			case Keys.NUM_2:
				Gdx.graphics.setDisplayMode(960, 540, false);
				break;
			case Keys.NUM_3:
				Gdx.graphics.setDisplayMode(540, 960, false);
				break;
			case Keys.NUM_4:
				Gdx.graphics.setDisplayMode(1920, 1080, false);
				break;
			case Keys.NUM_5:
				Gdx.graphics.setDisplayMode(1080, 1920, false);
				break;
			case Keys.NUM_1:
				Gdx.graphics.setDisplayMode(Gdx.graphics.getDesktopDisplayMode().width,
						Gdx.graphics.getDesktopDisplayMode().height,
						true);
				break;		
			
			// Test actions
			case Keys.E:
				_log.info("Pressed E");
				eventAction();
				break;
			case Keys.R:
				_log.info("Pressed R");
				// Reload and pause sleep for seconds, so they run on new threads and the input
				// thread is not blocked. Event and social actions run inline.
				Thread threadR = new Thread(new Runnable() {					
					@Override
					public void run() {
						reloadAction();				
					}
				});
				threadR.start();
				break;
			case Keys.P:
				_log.info("Pressed P");
				Thread threadP = new Thread(new Runnable() {					
					@Override
					public void run() {
						pauseAction(3);
					}
				});
				threadP.start();
				break;	
			case Keys.S:
				_log.info("Pressed S");
				newSocialAction(null);
				break;	
			default:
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
	
	private class AppStatusListener implements IAppStatusListener {
		
		/**
		 * isPlaying and canInterrupt always return true.
		 */
		@Override
		public boolean isPlaying() {
			return true;
		}
		
		@Override
		public void onStateChanged(AppState appState) {
			// Whenever any hosted app reports Ready, the host switches to the game under test,
			// even if the sample app sent it.
			if (appState == AppState.Ready) {
				_host.switchToGameWithTransition(_game);
			}
		}
		
		@Override
		public boolean requestShow() {
			// Returns the configured flag and, only when it is true, brings the game under test to
			// the front. The feed-id overload ignores the id.
			boolean result = _requestShowsSuccess;
			if (_requestShowsSuccess) {
				_host.switchToGameWithTransition(_game);
			}
			return result;
		}
		
		@Override
		public boolean requestShow(String feedId) {
			return requestShow();
		}
		
		@Override
		public void setCanInterrupt(boolean canInterrupt) {
			
		}
		
		@Override
		public boolean canInterrupt() {
			return true;
		}
	}
	
	private class NotificationPublisher implements INotificationPublisher {

		@Override
		public void post(String message) {
			
		}
	}
}
