/*
 * A service provider that builds localization, skin info and font generation from one
 * internal-file resolver, and otherwise hands back the services given to its constructor. The log
 * it exposes is a sub-log named after the app. getWebViewFactory() initializes the web core on
 * each call before returning it.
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
    protected final FileHandleResolver _assetResolver;
    protected final ILocalizer _localizer;
    protected final ISkinInfo _skinInfo;
    protected final IFontGenerator _fontGenerator;

    public TestServiceProvider(IDownloadService downloadService, IVideoPlayer videoPlayer,
            IWebCore webCore, ISocialProvider socialProvider,
            IAssetProvider assetProvider, IAdProvider adProvider, ILog log,
            INotificationPublisher notificationPublisher, IEventProvider eventProvider, Bus bus,
            String appName, String language, IAppStatusListener appStatusListener,
            ObjectMapper mapper) {
        // Created first because the localizer, skin info and font generator below all resolve
        // assets through it.
        _assetResolver = new InternalFileHandleResolver();
        _bus = bus;
        // The Localizer and the FontGenerator receive the parent log, while SkinInfo gets this
        // sub-log.
        _log = log.getSubLog(appName);
        // The mapper is used only here and by SkinInfo and is not stored.
        _localizer = new Localizer(_assetResolver, mapper, log, language);
        _skinInfo = new SkinInfo(_assetResolver, _log, mapper);
        _fontGenerator = new FontGenerator(_assetResolver, log);

        _videoPlayer = videoPlayer;

        _webCore = webCore;

        _notificationPublisher = notificationPublisher;

        _eventProvider = eventProvider;

        _downloadService = downloadService;
        _socialProvider = socialProvider;
        _assetProvider = assetProvider;
        _adProvider = adProvider;
        // The remaining services are stored exactly as given, with no null checks.
        _appStatusListener = appStatusListener;

    }

    public IDownloadService getDownloadService() {
        return _downloadService;
    }

    public IVideoPlayer getVideoPlayer() {
        return _videoPlayer;
    }

    public ISocialProvider getSocialProvider() {
        return _socialProvider;
    }

    public IAssetProvider getAssetProvider() {
        return _assetProvider;
    }

    @Override
    public ILog getLog() {
        return _log;
    }

    public FileHandleResolver getAssetHandleResolver() {
        return _assetResolver;
    }

    public ISkinInfo getSkinInfo() {
        return _skinInfo;
    }

    @Override
    public IAppStatusListener getAppStatusListener() {
        return _appStatusListener;
    }

    public INotificationPublisher getNotificationPublisher() {
        return _notificationPublisher;
    }

    public IAdProvider getAdProvider() {
        return _adProvider;
    }

    public ILocalizer getLocalizer() {
        return _localizer;
    }

    @Override
    public IFontGenerator getFontGenerator() {
        return _fontGenerator;
    }

    public IEventProvider getEventProvider() {
        return _eventProvider;
    }

    public IWebViewFactory getWebViewFactory() {
        // The web core is initialized on every call, not only the first, and the same object is
        // returned as the factory.
        if (_webCore != null) {
            _webCore.initialize();
        } else {
            // With no web core, the JVM's bitness and OS name are read from system properties into
            // an error message, and null is returned.
            String dataModel = System.getProperty("sun.arch.data.model");
            String os = System.getProperty("os.name");
            _log.error(
                    "Desktop WebCore is currently only available on 32-bit Windows. Current system detected: " +
                            dataModel + "-bit " + os);
        }
        return _webCore;
    }
}
