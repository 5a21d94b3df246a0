/*
 * Builds one shared set of services for hosted test games and exposes them through getters. The
 * constructor wires the download chain in dependency order: an Apache HTTP client feeds an
 * HttpDownloader. Together with an in-memory resource cache, the metric provider and the log, that
 * downloader forms the DownloadService. The log, ad provider and video player come from the mock
 * package. The constructor is protected, so instances come from subclasses or this package.
 */
package com.torsara.test;

import com.badlogic.gdx.Gdx;
import com.torsara.common.logging.ILog;
import com.torsara.player.html.IWebCore;
import com.torsara.player.service.download.ApacheHttpClient;
import com.torsara.player.service.download.DownloadService;
import com.torsara.player.service.download.HttpDownloader;
import com.torsara.player.service.download.IDownloader;
import com.torsara.player.service.download.IHttpClient;
import com.torsara.player.service.download.IResourceCache;
import com.torsara.player.service.download.MemoryResourceCache;
import com.torsara.sdk.interfaces.IAdProvider;
import com.torsara.sdk.interfaces.IDownloadService;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.test.mock.AdProvider;
import com.torsara.test.mock.Log;
import com.torsara.test.mock.VideoPlayer;
import com.torsara.utilities.metric.MetricProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Context holding the dependencies shared with hosted test games.
 */
public class TestContext {
    protected final ILog _log;
    protected final Bus _bus;
    protected final ObjectMapper _mapper;
    protected final IResourceCache _resourceCache;
    protected final IAdProvider _adProvider = new AdProvider();
    protected final MetricProvider _metricProvider;
    /**
     * Not assigned in the constructor, so getWebCore returns null unless a subclass sets this
     * protected field.
     */
    protected IWebCore _webCore;
    protected IHttpClient _httpClient;
    protected IVideoPlayer _videoPlayer;
    protected IDownloader _downloader;
    protected DownloadService _downloadService;

    protected TestContext() {

        _metricProvider = new MetricProvider();
        _log = new Log();
        // ThreadEnforcer.ANY lets the Otto bus accept posts from any thread rather than only the
        // main one.
        _bus = new Bus(ThreadEnforcer.ANY);
        _mapper = new ObjectMapper();
        _resourceCache = new MemoryResourceCache();
        _httpClient = new ApacheHttpClient();
        _downloader = new HttpDownloader(_httpClient, _log);
        _downloadService = new DownloadService(_downloader, _resourceCache, _metricProvider, _log);
        _videoPlayer = new VideoPlayer();
    }


    public final IAdProvider getAdProvider() {
        return _adProvider;
    }

    public final MetricProvider getMetricProvider() {
        return _metricProvider;
    }

    public final ILog getLog() {
        return _log;
    }

    public final Bus getBus() {
        return _bus;
    }

    public final ObjectMapper getObjectMapper() {
        return _mapper;
    }

    public final IDownloadService getDownloadService() {
        return _downloadService;
    }

    public final IVideoPlayer getVideoPlayer() {
        return _videoPlayer;
    }

    public final IWebCore getWebCore() {
        return _webCore;
    }

    /**
     * Converts both heap sizes from bytes to whole megabytes by dividing by 1024 twice with
     * integer division, e.g. 52,953,088 bytes gives 50MB; Gdx.app must already be set up.
     */
    public String getMemoryUsage() {
        return "Memory usage" +
                " native: " + (Gdx.app.getNativeHeap() / 1024 / 1024) + "MB" +
                " java: " + (Gdx.app.getJavaHeap() / 1024 / 1024) + "MB";
    }
}
