/*
 * Holds the setup of one test before it starts, then launches it. Callers add social items,
 * assets, events and test actions, and set the language and the request-show result. Every one of
 * these except setLanguage goes through verifyNotRunning, so it throws once run() has been called.
 * run() starts the host and initializes the download service. It then downloads resources for the
 * configured social items, hands the shared data provider and action list to a new TestDriver, and
 * starts it. stop() only forwards to that driver.
 */
package com.torsara.test;

import com.badlogic.gdx.Gdx;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.launcher.data.Asset;
import com.torsara.player.hosting.launcher.data.AssetType;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.service.download.DownloadService;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.test.action.TestAction;
import com.torsara.test.mock.GameHost;
import com.torsara.test.mock.SocialProvider;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * test run definition
 */
@SuppressWarnings("rawtypes")
public class TestRun {

    private GameHost _gameHost;
    private TestDriver _testDriver;
    private Class _gameClass;
    private String _language;

    private TestDataProvider _dataProvider;
    private List<TestAction> _testActions;

    private TestContext _testContext;
    private SocialDownloader _downloader;

    private ILog _log;
    private boolean _isRunning;
    private boolean _requestShow;

    /**
     * The mock host is built here from the context's video player, so the context must be fully
     * set up before construction.
     */
    public TestRun(Class gameClass, TestContext testContext) {

        _isRunning = false;
        _requestShow = true;

        _language = "English";
        _testContext = testContext;
        _testActions = new ArrayList<TestAction>();

        _dataProvider = new TestDataProvider();
        _downloader = new SocialDownloader(_testContext.getLog(), _testContext.getDownloadService());
        _log = _testContext.getLog();
        _gameClass = gameClass;
        _gameHost = new GameHost((IVideoRenderer)_testContext.getVideoPlayer(), _testContext.getLog());
    }

    public final GameHost getHost() {
        return _gameHost;
    }

    /**
     * Resets language and request-show to their defaults and adds the default items; calling it
     * twice adds those items twice, because the lists keep duplicates.
     */
    public void setUp() {
        setLanguage("English");
        setRequestShow(true);
        addDefaultSocialItems();
    }

    public final void run() {
        // Set before anything else, so any mutator guarded by verifyNotRunning throws from here
        // on.
        _isRunning = true;

        _gameHost.run();
        ((DownloadService)_testContext.getDownloadService()).initialize(Gdx.files.getExternalStoragePath());
        downloadSocialResources();
        // The driver reads the language and request-show flag only here, so the values held at
        // run() time are the ones used.
        _testDriver = new TestDriver(_gameHost, _gameClass, _testContext, _dataProvider, _testActions, _language);
        _testDriver.setRequestShowResult(_requestShow);
        _testDriver.start();
    }

    /**
     * Valid only after run(), which creates the driver; before that the field is null.
     */
    public final void stop() {
        _testDriver.stop();
    }

    /**
     * add default social items, located relative to the user's home directory, as cached items
     */
    public final void addDefaultSocialItems() {
        verifyNotRunning();
        SocialProvider itemCreator = new SocialProvider(getHomeBasedPath());
        for (SocialItem item : itemCreator.generateSocialItems()) {
            addCachedSocialItem(item);
        }
    }

    public final void addCachedSocialItem(SocialItem item) {
        verifyNotRunning();
        // Items without a feed id are put under "feedId", changing the item in place, so building
        // the feed list and looking up listeners both have a key.
        if (item.getMatchedFeedId() == null) {
            item.setMatchedFeedId("feedId");
        }
        _dataProvider.getCachedItems().add(item);
    }

    public final void addNewSocialItem(SocialItem item) {
        verifyNotRunning();
        if (item.getMatchedFeedId() == null) {
            item.setMatchedFeedId("feedId");
        }
        _dataProvider.getNewSocialItems().add(item);
    }


    /**
     * The asset is appended, so adding the same name twice gives two entries.
     */
    public final void addAsset(String name, AssetType assetType, boolean isList, String value) {
        verifyNotRunning();
        Asset asset = Asset.create(name, assetType, isList, value);
        _dataProvider.getAssets().add(asset);
    }

    public final void addEvent(String routingKey, String data) {
        verifyNotRunning();
        _dataProvider.getEvents().add(new EventData(routingKey, data));
    }

    /**
     * This flag becomes the answer the driver's requestShow gives the game.
     */
    public final void setRequestShow(boolean isSuccess) {
        verifyNotRunning();
        _requestShow = isSuccess;
    }

    public final void addTestAction(TestAction testAction) {
        verifyNotRunning();
        _testActions.add(testAction);
    }

    /**
     * The language is read only when run() builds the driver, so a call made after run() does not
     * reach it.
     */
    public final void setLanguage(String language) {
        _language = language;
    }

    private void verifyNotRunning() {
        if (_isRunning) {
            throw new IllegalStateException("Can't modify running test case");
        }
    }

    private void downloadSocialResources() {

        for (SocialItem item : _dataProvider.getCachedItems()) {
            _downloader.downloadSocialItemResources(item);
        }
        for (SocialItem item : _dataProvider.getNewSocialItems()) {
            _downloader.downloadSocialItemResources(item);
        }
    }

    /**
     * Relativizes the working directory against the home directory. With home /home/u and working
     * dir /home/u/work/game this yields "work/game". A working dir outside home gives ".."
     * segments, and paths on different roots make relativize throw.
     */
    private String getHomeBasedPath() {
        String userHome = System.getProperty("user.home");
        String workingDir = System.getProperty("user.dir");
        return Paths.get(userHome).relativize(Paths.get(workingDir)).toString();
    }
}
