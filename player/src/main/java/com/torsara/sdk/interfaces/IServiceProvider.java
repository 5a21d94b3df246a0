/*
 * Each getter gives a hosted game one of the host's services: downloads, video, social feeds,
 * assets, logging, skin, status, notifications, ads, localisation, fonts, events and web views.
 * HostedGame keeps the provider it receives in initialize.
 */
package com.torsara.sdk.interfaces;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.torsara.common.logging.ILog;

/**
 * The services that the host gives a hosted game.
 */
public interface IServiceProvider {
    IDownloadService getDownloadService();

    IVideoPlayer getVideoPlayer();

    ISocialProvider getSocialProvider();

    IAssetProvider getAssetProvider();

    ILog getLog();

    FileHandleResolver getAssetHandleResolver();

    ISkinInfo getSkinInfo();

    IAppStatusListener getAppStatusListener();

    INotificationPublisher getNotificationPublisher();

    IAdProvider getAdProvider();

    ILocalizer getLocalizer();

    IFontGenerator getFontGenerator();

    IEventProvider getEventProvider();

    IWebViewFactory getWebViewFactory();
}
