/*
 * Fetches remote resources to local files once per resource id and keeps them in an in-memory map
 * backed by a persistent resource cache. Callers queue requests through the start and get
 * overloads. A single background thread, started by initialize, drains that queue. It joins a
 * request for an id already in flight to that download, and hands each new download to a
 * two-thread pool that runs the injected downloader. A CompletionListener for each download stores
 * the finished resource, updates counters and metrics, and notifies every joined request that has
 * a listener. Queued requests are only processed once initialize has started the consumer thread,
 * and generated file paths use the root it sets.
 */
package com.torsara.player.service.download;

import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.interfaces.IDownloadListener;
import com.torsara.sdk.model.resource.DownloadObject;
import com.torsara.sdk.model.resource.Request;
import com.torsara.sdk.model.resource.Resource;
import com.torsara.sdk.util.DataConverter;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.IValueMetricProvider;
import com.torsara.utilities.metric.MetricCategory;
import com.torsara.utilities.metric.ValueMetric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

@Singleton
public class DownloadService implements com.torsara.sdk.interfaces.IDownloadService, IDownloadService {

    /**
     * Size of the worker pool, so at most two downloads run at the same time; further distinct ids
     * wait in the executor's own queue.
     */
    private static final int MAX_CONCURRENT = 2;

    /**
     * Completed downloads since construction or the last clearMetrics; written under the
     * _downloading lock but read without a lock by getSuccessfulDownloads.
     */
    protected int successfulDownloads;
    /**
     * Entries stored through putResource minus those removed by remove or replaced by putResource,
     * reset by clearCache; reported as the TotalResources value metric.
     */
    protected int cachedResources;

    private final IDownloader _downloader;
    private final IResourceCache _cache;
    private final IMetricProvider _metricProvider;
    private final ILog _log;

    /**
     * Requests waiting for the download thread, filled by startDownloading and drained by take in
     * downloadThread.
     */
    private final BlockingQueue<DownloadArgs> _pending;
    /**
     * In-flight downloads keyed by resource id; its monitor also guards successfulDownloads and
     * the check-then-register step in downloadThread.
     */
    private final Map<String, CompletionListener> _downloading;
    private final ExecutorService _executor;
    /**
     * In-memory view of stored resources keyed by id; its monitor guards this map together with
     * the calls into _cache and the cachedResources updates.
     */
    private final HashMap<String, Resource> _resources;
    /**
     * Failed downloads other than INVALID_FILE ones, kept until clearMetrics.
     */
    private final List<DownloadObject> _failed;
    /**
     * Root for generated file paths, set by initialize.
     */
    private String _extRoot;

    @Inject
    public DownloadService(final IDownloader downloader, final IResourceCache cache, final IMetricProvider metricProvider, final ILog log) {
        _downloader = downloader;
        _cache = cache;
        _metricProvider = metricProvider;
        _log = log.getSubLog(this);

        _pending = new LinkedBlockingQueue<DownloadArgs>();
        _downloading = new HashMap<String, DownloadService.CompletionListener>();

        _executor = Executors.newFixedThreadPool(MAX_CONCURRENT);
        _resources = new HashMap<String, Resource>();
        _failed = new ArrayList<DownloadObject>();

        _metricProvider.addValueMetricProvider(new ValueMetricProvider());
    }

    @Override
    public void initialize(final String rootPath) {
        // Example: a root of /data gives /data/Download/Resource, or /data/Download when the
        // Resource folder cannot be created.
        final String downloadPath = FilenameUtils.concat(rootPath, "Download");
        final String resourcePath = FilenameUtils.concat(downloadPath, "Resource");
        _extRoot = resourcePath;

        // Fall back to the download folder if the resource folder cannot be created.
        final File folder = new File(_extRoot);
        if (folder.exists() == false) {
            if (folder.mkdirs() == false) {
                _extRoot = downloadPath;
            }
        }
        // The cache is given the chosen folder, which is also the root used for generated file
        // paths.
        _cache.initialize(_extRoot);

        // A dedicated thread rather than a pool worker, so the blocking take loop never occupies
        // one of the two download workers; each call to initialize starts another such thread.
        final Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadThread();
            }
        });
        downloadThread.start();
    }

    /**
     * Adapts the SDK listener: on success it looks the resource up again by id to report its url
     * and file path, and failures are forwarded unchanged.
     */
    public void start(final String url, final IDownloadListener listener, final Object state) {
        start(url, new IResourceReadyListener() {
            @Override
            public void onResourceReady(String id, Object listenerState) {
                final Resource resource = getFromCache(id);
                assert resource != null;

                listener.onReady(resource.getUrl(), resource.getFilePath(), listenerState);
            }

            @Override
            public void onResourceFailed(String id, DownloadFailReason reason, Object listenerState) {
                listener.onFailed(id, reason, listenerState);
            }

        }, state);
    }

    /**
     * The url is used directly as the resource id; null comes back when it is neither in memory
     * nor in the cache with an existing file.
     */
    public String getFilePath(final String url) {
        String filePath = null;
        final Resource resource = getFromCache(url);
        if (resource != null) {
            filePath = resource.getFilePath();
        }
        return filePath;
    }

    @Override
    public void start(final String url, final IResourceReadyListener listener, final Object state) {
        start(new Request(url), listener, state);
    }

    @Override
    public void start(final Request request) {
        // With no listener the download still runs, but nobody is notified, because addChild keeps
        // only requests that carry a listener.
        start(request, null, null);
    }

    @Override
    public void start(final Request request, final IResourceReadyListener listener, final Object state) {
        // Only a caller-supplied path lets startDownloading replace a stored resource kept under a
        // different path; generated paths never trigger that check.
        final boolean explicitFilePath = request.getFilePath() != null;
        startDownloading(new DownloadObject(request.getId(), request.getUrl(), getFilePath(request)), listener, state, 0, explicitFilePath);
    }

    @Override
    public Resource get(final String url, final int timeout) throws DownloadException {
        return get(new Request(url), timeout);
    }

    /**
     * Blocks until the request resolves, then reads the stored resource back from the map. The
     * timeout only travels to the downloader; the wait on the latch itself has no limit.
     */
    @Override
    public Resource get(final Request request, final int timeout) throws DownloadException {
        final String resourceId = request.getId();
        final DownloadObject downloadObject = new DownloadObject(resourceId, request.getUrl(), getFilePath(request));
        final CountDownLatch latch = new CountDownLatch(1);

        final IResourceReadyListener listener = new IResourceReadyListener() {

            @Override
            public void onResourceReady(String id, Object state) {
                latch.countDown();
            }

            @Override
            public void onResourceFailed(String id, DownloadFailReason reason, Object state) {
                // The reason is written to the local downloadObject, which is what this method
                // inspects after the wait, even when the request was joined to another in-flight
                // download.
                downloadObject.setDownloadFailedReason(reason);
                latch.countDown();
            }

        };

        final boolean explicitFilePath = request.getFilePath() != null;
        startDownloading(downloadObject, listener, null, timeout, explicitFilePath);

        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupted wait ends this call, but the request stays queued and may still
            // download.
            throw new DownloadException(DownloadFailReason.INTERRUPTED);
        }

        final DownloadFailReason failReason = downloadObject.getDownloadFailedReason();
        if (failReason != null) {
            throw new DownloadException(failReason);
        }

        Resource resource;

        // Both success paths, a cache hit in getResource and putResource after a download, put the
        // entry in the map before the listener fires.
        synchronized (_resources) {
            resource = _resources.get(resourceId);
        }
        return resource;
    }

    private String getFilePath(final Request request) {
        String filePath = request.getFilePath();
        if (filePath == null) {

            final String url = request.getUrl();
            assert url != null;
            String fileName = request.getId();
            if (fileName.equals(url)) {
                fileName = DataConverter.generateId();
            }
            final int dot = url.lastIndexOf('.');
            String fileExtension = dot < 0 ? "" : url.substring(dot);
            assert fileExtension != null;
            if (fileExtension.isEmpty() || fileExtension.length() > 5) {
                _log.warn("Url (%s) doesn't have a file extension. Setting file extension to '.jpg'.", url);
                fileExtension = ".jpg";
            }
            filePath = FilenameUtils.concat(_extRoot, fileName + fileExtension);
        }
        return filePath;
    }

    /**
     * A known resource is reported at once on the caller's thread. The exception is an explicit
     * path that differs from the stored one: then the stored entry is dropped and the request is
     * queued. Every other request is queued for downloadThread, which checks again because the
     * resource may arrive in between.
     */
    private void startDownloading(final DownloadObject downloadObject, final IResourceReadyListener listener, final Object state, final int timeout, final boolean explicitFilePath) {
        final String resourceId = downloadObject.getId();
        Resource resource = getResource(resourceId);

        if (resource != null) {
            if (explicitFilePath && !StringUtils.equals(resource.getFullFilePath(), downloadObject.getFilePath())) {
                _log.warn("Resource '%s' is in a different path than requested. Resource path: %s, new download path: %s.",
                        resourceId, resource.getFullFilePath(), downloadObject.getFilePath());

                remove(resourceId);

                resource = null;
            } else if (listener != null) {
                listener.onResourceReady(resourceId, state);
            }
        }

        if (resource == null) {
            try {
                // put on this unbounded queue only throws when the thread is interrupted, which is
                // reported to the listener as INTERRUPTED.
                _pending.put(new DownloadArgs(downloadObject, listener, state, timeout));
            } catch (InterruptedException e) {
                if (listener != null) {
                    listener.onResourceFailed(resourceId, DownloadFailReason.INTERRUPTED, state);
                }
            }
        }
    }

    /**
     * Checks the map first and refreshes last usage on a hit. On a miss it asks the persistent
     * cache and promotes the entry only if its file still exists on disk. A missing file evicts
     * the cache entry, so the next request downloads it again.
     */
    private Resource getResource(final String resourceId) {
        Resource result;

        synchronized (_resources) {
            Resource cached = _resources.get(resourceId);
            if (cached == null) {
                cached = _cache.get(resourceId);
                if (cached != null) {
                    final File file = new File(cached.getFullFilePath());
                    if (file.exists() == false) {
                        _cache.remove(resourceId);

                        cached = null;
                    } else {
                        _resources.put(resourceId, cached);
                    }
                }
            } else {
                cached.setLastUsage();
            }

            result = cached;
        }

        return result;
    }

    /**
     * Runs until interrupted; any other exception is logged and the loop moves on to the next
     * request.
     */
    private void downloadThread() {
        while (true) {
            try {
                final DownloadArgs args = _pending.take();
                final DownloadObject downloadObject = args.getDownloadObject();
                final IResourceReadyListener listener = args.getListener();
                final Object state = args.getState();
                final int timeout = args.getTimeout();

                final String resourceId = downloadObject.getId();
                CompletionListener newListener = null;
                // Checking the store and registering in _downloading under one lock means two
                // requests for the same id start a single download, the later one becoming a child
                // of the first listener. A listener for an already stored resource is called while
                // this lock is held.
                synchronized (_downloading) {
                    final Resource resource = getResource(resourceId);
                    if (resource != null) {
                        if (listener != null) {
                            listener.onResourceReady(resourceId, state);
                        }

                    } else {
                        final CompletionListener currentListener = _downloading.get(resourceId);
                        if (currentListener != null) {
                            currentListener.addChild(args);
                        } else {
                            newListener = new CompletionListener(downloadObject, args);

                            _downloading.put(resourceId, newListener);
                        }
                    }
                }

                // The downloader is submitted outside the lock, so completion callbacks on worker
                // threads can take _downloading without waiting on this thread.
                if (newListener != null) {
                    final CompletionListener completionListener = newListener;
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            _downloader.download(downloadObject, completionListener, state, timeout);
                        }
                    });
                }
            } catch (InterruptedException e) {
                _log.error("Download thread was interrupted. Exiting.");
                return;
            } catch (Exception e) {
                _log.exception(e, "downloadThread");
            }
        }
    }

    @Override
    public Resource getFromCache(final String id) {
        return getResource(id);
    }

    @Override
    public void remove(final String id) {
        // The counter only drops when the id was in memory; the cache entry is removed either way.
        synchronized (_resources) {
            if (_resources.remove(id) != null) {
                cachedResources -= 1;
            }
            _cache.remove(id);
        }
    }

    @Override
    public void clearCache() {
        // _downloading is taken before _resources, the same order downloadThread and the
        // completion path use when they call into _resources while holding it.
        synchronized (_downloading) {
            synchronized (_resources) {
                _resources.clear();
                _cache.clear();
            }

            cachedResources = 0;
        }
    }

    @Override
    public void clearMetrics() {
        synchronized (_downloading) {
            successfulDownloads = 0;
            synchronized (_failed) {
                _failed.clear();
            }
        }
    }

    @Override
    public boolean isDownloaded(final String resourceId) {
        return getResource(resourceId) != null;
    }

    /**
     * Tracks one in-flight id: it collects the queued requests that share the download and passes
     * the outcome to each of them.
     */
    private class CompletionListener implements IDownloadCompletionListener {

        private final DownloadObject _downloadObject;
        private final List<DownloadArgs> _children;

        public CompletionListener(final DownloadObject downloadObject, final DownloadArgs child) {
            _downloadObject = downloadObject;
            _children = new ArrayList<DownloadArgs>();

            // The request that started the download is its first child, if it has a listener.
            addChild(child);
        }

        public DownloadObject getDownloadObject() {
            return _downloadObject;
        }

        public void addChild(final DownloadArgs child) {
            if (child.getListener() != null) {
                _children.add(child);
            }
        }

        @Override
        public void onDownloadComplete(final DownloadObject downloadObject, final Object state) {
            final String resourceId = downloadObject.getId();

            synchronized (_downloading) {
                putResource(downloadObject);

                successfulDownloads += 1;

                _metricProvider.increment(MetricCategory.Download, "SuccessfulDownloads");
                final long bytes = new File(downloadObject.getFilePath()).length();
                _metricProvider.increment(MetricCategory.Download, "BytesDownloaded", bytes);

                // Removing the id under the lock that addChild also runs under closes the child
                // list, so the loop below sees no concurrent additions; later requests find the
                // stored resource instead.
                _downloading.remove(resourceId);
            }

            // Children are notified outside the lock, so listener code never runs while
            // _downloading is held.
            for (final DownloadArgs child : _children) {
                child.getListener().onResourceReady(resourceId, child.getState());
            }
        }

        @Override
        public void onDownloadFailed(final DownloadObject downloadObject, final Object state) {
            final String resourceId = downloadObject.getId();
            synchronized (_downloading) {
                // Removed before notifying, so a request for this id arriving afterwards starts a
                // fresh attempt.
                _downloading.remove(resourceId);
            }

            // Invalid files are not counted as failed downloads.
            final DownloadFailReason reason = downloadObject.getDownloadFailedReason();
            if (reason != DownloadFailReason.INVALID_FILE) {
                synchronized (_failed) {
                    _failed.add(downloadObject);

                    _metricProvider.post(MetricCategory.Download, "FailedDownload",
                            String.format("Download from '%s' failed with reason '%s'.", downloadObject.getUrl(), downloadObject.getDownloadFailedReason()));
                }
            }

            for (final DownloadArgs child : _children) {
                child.getListener().onResourceFailed(resourceId, reason, child.getState());
            }
        }
    }

    /**
     * Builds a new Resource from the download object and writes it to both the map and the
     * persistent cache. Example: storing id a twice leaves one entry, and cachedResources ends
     * exactly one above its value before the first store.
     */
    public void putResource(DownloadObject downloadObject) {
        final String resourceId = downloadObject.getId();

        synchronized (_resources) {
            // Replace any older version of the resource so it is counted only once.
            final Resource resource = _resources.get(resourceId);
            if (resource != null) {
                _resources.remove(resourceId);
                _cache.remove(resourceId);

                cachedResources -= 1;
            }

            Resource res = Resource.create(downloadObject);
            _resources.put(resourceId, res);
            _cache.put(res);

            cachedResources += 1;
        }
    }

    public int getSuccessfulDownloads() {
        return successfulDownloads;
    }

    /**
     * Returns a read-only copy, so callers neither change the list nor see later failures.
     */
    public List<DownloadObject> getFailedDownloads() {
        synchronized (_failed) {
            return Collections.unmodifiableList(new ArrayList<DownloadObject>(_failed));
        }
    }

    /**
     * Queued requests come first, then in-flight ones; joined child requests are not listed, so
     * each in-flight id appears once.
     */
    public List<DownloadObject> getDownloads() {
        List<DownloadObject> downloads = new ArrayList<DownloadObject>();
        synchronized (_pending) {
            for (DownloadArgs downloadArgs : _pending) {
                downloads.add(downloadArgs.getDownloadObject());
            }
        }
        synchronized (_downloading) {
            for (CompletionListener completionListener : _downloading.values()) {
                downloads.add(completionListener.getDownloadObject());
            }
        }

        return downloads;
    }

    public int getCachedResources() {
        return this.cachedResources;
    }

    /**
     * Immutable bundle for one queued request, carried from startDownloading through the queue and
     * into CompletionListener children.
     */
    private class DownloadArgs {
        private final DownloadObject _downloadObject;
        private final IResourceReadyListener _listener;
        private final Object _state;
        private final int _timeout;

        public DownloadArgs(final DownloadObject downloadObject, final IResourceReadyListener listener, final Object state, final int timeout) {
            _downloadObject = downloadObject;
            _listener = listener;
            _state = state;
            _timeout = timeout;
        }

        public DownloadObject getDownloadObject() {
            return _downloadObject;
        }

        public IResourceReadyListener getListener() {
            return _listener;
        }

        public Object getState() {
            return _state;
        }

        public int getTimeout() {
            return _timeout;
        }
    }

    private class ValueMetricProvider implements IValueMetricProvider {
        @Override
        public List<ValueMetric> getValues() {
            final List<ValueMetric> metrics = new ArrayList<ValueMetric>();
            // cachedResources is read without a lock whenever metrics are collected.
            metrics.add(new ValueMetric(MetricCategory.Download, "TotalResources", cachedResources));
            return metrics;
        }
    }

}
