/*
 * Serves a fixed set of services to hosted code through IServiceProvider getters. Most services
 * are passed in and returned as given; the localizer, skin info and font generator are built once
 * in the constructor from an internal-file resolver and the given ObjectMapper. getWebViewFactory
 * is the only getter with side effects: it initializes the web core on every call.
 */
package com.torsara.test.mock;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.SkinInfo;
import com.torsara.player.html.IWebCore;
import com.torsara.player.util.font.FontGenerator;
import com.torsara.player.util.localization.Localizer;
import com.torsara.sdk.interfaces.IAdProvider;
import com.torsara.sdk.interfaces.IAppStatusListener;
import com.torsara.sdk.interfaces.IAssetProvider;
import com.torsara.sdk.interfaces.IDownloadService;
import com.torsara.sdk.interfaces.IEventProvider;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.interfaces.INotificationPublisher;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.ISkinInfo;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.interfaces.IWebViewFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;

public class TestServiceProvider implements IServiceProvider {

    /**
     * Fields are protected so subclasses can read the same instances the getters return.
     */
    protected final IAssetProvider _assetProvider;
    protected final Bus _bus;
    protected final ILog _log;
    protected final IDownloadService _downloadService;
    protected final IVideoPlayer _videoPlayer;
    protected final IWebCore _webCore;
    protected final ISocialProvider _socialProvider;
    protected final IAdProvider _adProvider;
    protected final INotificationPublisher _notificationPublisher;
    protected final IEventProvider _eventProvider;
    protected final IAppStatusListener _appStatusListener;

    /**
     * Resolves asset paths as internal files; field initializers run before the constructor body,
     * so it is set when the localizer, skin info and font generator are built.
     */
    protected final FileHandleResolver _assetResolver = new InternalFileHandleResolver();
    protected final ILocalizer _localizer;
    protected final ISkinInfo _skinInfo;
    protected final IFontGenerator _fontGenerator;

    public TestServiceProvider(final IDownloadService downloadService,
                               final IVideoPlayer videoPlayer,
                               final IWebCore webCore,
                               final ISocialProvider socialProvider,
                               final IAssetProvider assetProvider,
                               final IAdProvider adProvider,
                               final ILog log,
                               final INotificationPublisher notificationPublisher,
                               final IEventProvider eventProvider,
                               final Bus bus,
                               final String appName,
                               final String language,
                               final IAppStatusListener appStatusListener,
                               final ObjectMapper mapper) {

        _bus = bus;
        // The provider's own log is a sub-log named after the app; the localizer and font
        // generator below get the unwrapped log, while the skin info gets the sub-log.
        _log = log.getSubLog(appName);
        _localizer = new Localizer(_assetResolver, mapper, log, language);
        _skinInfo = new SkinInfo(_assetResolver, mapper, _log);
        _fontGenerator = new FontGenerator(_assetResolver, log);

        // Remaining services are stored as given, without null checks, so a getter returns null
        // for any service passed as null.
        _videoPlayer = videoPlayer;
        _webCore = webCore;
        _notificationPublisher = notificationPublisher;
        _eventProvider = eventProvider;
        _downloadService = downloadService;
        _socialProvider = socialProvider;
        _assetProvider = assetProvider;
        _adProvider = adProvider;
        _appStatusListener = appStatusListener;
    }

    /**
     * Getters return the stored instances; none of them creates a new object.
     */
    @Override
    public IDownloadService getDownloadService() {
        return _downloadService;
    }

    @Override
    public IVideoPlayer getVideoPlayer() {
        return _videoPlayer;
    }

    @Override
    public ISocialProvider getSocialProvider() {
        return _socialProvider;
    }

    @Override
    public IAssetProvider getAssetProvider() {
        return _assetProvider;
    }

    @Override
    public ILog getLog() {
        return _log;
    }

    @Override
    public FileHandleResolver getAssetHandleResolver() {
        return _assetResolver;
    }

    @Override
    public ISkinInfo getSkinInfo() {
        return _skinInfo;
    }

    @Override
    public IAppStatusListener getAppStatusListener() {
        return _appStatusListener;
    }

    @Override
    public INotificationPublisher getNotificationPublisher() {
        return _notificationPublisher;
    }

    @Override
    public IAdProvider getAdProvider() {
        return _adProvider;
    }

    @Override
    public ILocalizer getLocalizer() {
        return _localizer;
    }

    @Override
    public IFontGenerator getFontGenerator() {
        return _fontGenerator;
    }

    @Override
    public IEventProvider getEventProvider() {
        return _eventProvider;
    }

    @Override
    public IWebViewFactory getWebViewFactory() {
        // When a web core exists it is initialized on each call, not just the first, before being
        // returned.
        if (_webCore != null) {
            _webCore.initialize();
        } else {
            // Without a web core, the error names the JVM's data model, such as 32 or 64, and the
            // OS name; either property can be absent, which prints as null. The method then
            // returns null.
            String dataModel = System.getProperty("sun.arch.data.model");
            String platform = System.getProperty("os.name");
            _log.error("Desktop WebCore is currently only available on 32-bit Windows. " +
                    "Current system detected: " + dataModel + "-bit " + platform);
        }
        return _webCore;
    }
}
