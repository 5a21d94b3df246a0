/*
 * Downloads remote resources into a local folder and keeps them in two cache layers: an in-memory
 * map of Resource entries backed by the injected IResourceCache. Callers either start a download
 * with an optional listener or call get, which blocks on a latch until its listener fires.
 * Requests go onto an unbounded queue drained by one dispatcher thread started in initialize,
 * which merges requests for the same id into one CompletionListener and hands each new download to
 * a two-thread pool running the IDownloader. initialize has to come first, because it sets the
 * storage root used to build file paths. Success and failure counts feed the metric provider.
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
public class DownloadService implements IDownloadService, com.torsara.sdk.interfaces.IDownloadService {
    /**
     * Pool size, so at most two IDownloader.download calls run at once for this service.
     */
    private static final int MAX_CONCURRENT = 2;
    private final IDownloader _downloader;
    private final IResourceCache _cache;
    private final IMetricProvider _metricProvider;
    private final ILog _log;
    /**
     * Unbounded, so put never waits for space; only the dispatcher thread takes from it.
     */
    private final BlockingQueue<DownloadArgs> _pending;
    /**
     * In-flight downloads keyed by resource id. The dispatcher holds this monitor while it checks
     * the cache, so a download cannot finish between that check and the lookup here.
     */
    private final Map<String, CompletionListener> _downloading;
    private final ExecutorService _executor;
    /**
     * In-memory layer over the persistent cache, guarded by its own monitor.
     */
    private final Map<String, Resource> _resources;
    /**
     * Failed downloads kept for reporting; INVALID_FILE failures are left out.
     */
    private final List<DownloadObject> _failed;
    private String _extRoot;
    protected int successfulDownloads;
    /**
     * Counts entries added through putResource minus removals from memory; entries that
     * getResource promotes from the persistent cache are not counted, and clearCache resets it to
     * zero.
     */
    protected int cachedResources;

    @Inject
    public DownloadService(IDownloader downloader,
                           IResourceCache cache,
                           IMetricProvider metricProvider,
                           ILog log) {
        _downloader = downloader;
        _cache = cache;
        _metricProvider = metricProvider;
        _log = log.getSubLog(this);

        _pending = new LinkedBlockingQueue<DownloadArgs>();
        _downloading = new HashMap<String, CompletionListener>();
        _executor = Executors.newFixedThreadPool(MAX_CONCURRENT);
        _resources = new HashMap<String, Resource>();
        _failed = new ArrayList<DownloadObject>();

        // Lets the metric system poll the current cachedResources value as TotalResources.
        _metricProvider.addValueMetricProvider(new ValueMetricProvider());
    }

    @Override
    public void initialize(String rootPath) {
        // Files go under root/Download/Resource; if that folder is missing and cannot be created,
        // the parent Download folder is used instead.
        String downloadPath = FilenameUtils.concat(rootPath, "Download");
        final String resourcePath = FilenameUtils.concat(downloadPath, "Resource");
        _extRoot = resourcePath;
        File folder = new File(_extRoot);
        if (!folder.exists() && !folder.mkdirs()) {
            _extRoot = downloadPath;
        }
        _cache.initialize(_extRoot);

        // The dispatcher thread starts only after the cache is initialized, so its first cache
        // lookup sees the chosen folder.
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadThread();
            }
        });
        downloadThread.start();
    }

    /**
     * Adapter for IDownloadListener callers: a null uri or listener is rejected up front, and on
     * success the entry is looked up again to report its URL and file path.
     */
    public void start(String uri, final IDownloadListener listener, final Object state) {
        if (uri == null) {
            throw new RuntimeException("Url is null.");
        }
        if (listener == null) {
            throw new RuntimeException("Listener is null.");
        }
        start(uri, new IResourceReadyListener() {
            @Override
            public void onResourceReady(String id, Object resourceState) {
                Resource resource = getFromCache(id);
                assert resource != null;
                listener.onReady(resource.getUrl(), resource.getFilePath(), resourceState);
            }

            @Override
            public void onResourceFailed(String id, DownloadFailReason reason, Object resourceState) {
                listener.onFailed(id, reason, resourceState);
            }
        }, state);
    }

    /**
     * Returns null when the id is neither in memory nor in the persistent cache with its file
     * still on disk.
     */
    public String getFilePath(String uri) {
        String filePath = null;
        Resource resource = getFromCache(uri);
        if (resource != null) {
            filePath = resource.getFilePath();
        }
        return filePath;
    }

    @Override
    public void start(String id, IResourceReadyListener listener, Object state) {
        start(new Request(id), listener, state);
    }

    @Override
    public void start(Request request) {
        start(request, null, null);
    }

    @Override
    public void start(Request request, IResourceReadyListener listener, Object state) {
        // explicitFilePath records whether the caller chose the path; only then is a cached copy
        // at a different path discarded and downloaded again.
        boolean explicitFilePath = request.getFilePath() != null;
        startDownloading(new DownloadObject(request.getId(), request.getUrl(), getFilePath(request)), listener, state, 0, explicitFilePath);
    }

    @Override
    public Resource get(String uri, int timeout) throws DownloadException {
        return get(new Request(uri), timeout);
    }

    /**
     * Blocks until the download finishes or fails; the wait has no limit of its own, and timeout
     * is only passed on to the downloader. The failure reason travels back on the DownloadObject
     * because the listener runs on another thread. A cached hit fires the listener at once, so
     * await returns right away.
     */
    @Override
    public Resource get(Request request, int timeout) throws DownloadException {
        String resourceId = request.getId();
        final DownloadObject downloadObject = new DownloadObject(resourceId, request.getUrl(), getFilePath(request));
        final CountDownLatch latch = new CountDownLatch(1);
        IResourceReadyListener listener = new IResourceReadyListener() {
            @Override
            public void onResourceReady(String id, Object state) {
                latch.countDown();
            }

            @Override
            public void onResourceFailed(String id, DownloadFailReason reason, Object state) {
                downloadObject.setDownloadFailedReason(reason);
                latch.countDown();
            }
        };
        boolean explicitFilePath = request.getFilePath() != null;
        startDownloading(downloadObject, listener, null, timeout, explicitFilePath);
        try {
            latch.await();
        }
        catch (InterruptedException e) {
            throw new DownloadException(DownloadFailReason.INTERRUPTED);
        }

        DownloadFailReason failReason = downloadObject.getDownloadFailedReason();
        if (failReason != null) {
            throw new DownloadException(failReason);
        }

        Resource resource;
        synchronized (_resources) {
            resource = _resources.get(resourceId);
        }
        return resource;
    }

    /**
     * Without an explicit path, builds root/name plus extension: the name is the id, or a
     * generated id when the id equals the URL, and the extension is everything from the last dot
     * in the URL. Example: id img1 with a URL ending in /a.png gives img1.png; a URL ending in
     * /a.jpeg keeps .jpeg, which is exactly 5 characters.
     */
    private String getFilePath(Request request) {
        String filePath = request.getFilePath();
        if (filePath == null) {
            String url = request.getUrl();
            String fileName = request.getId();
            if (fileName.equals(url)) {
                fileName = DataConverter.generateId();
            }
            int dot = url.lastIndexOf('.');
            String fileExtension = dot < 0 ? "" : url.substring(dot);
            // An empty suffix, or one over 5 characters such as a last dot inside the host name
            // followed by the whole path, falls back to .jpg.
            if (fileExtension.isEmpty() || fileExtension.length() > 5) {
                _log.warn("Url (%s) doesn't have a file extension. Setting file extension to '.jpg'.", url);
                fileExtension = ".jpg";
            }
            filePath = FilenameUtils.concat(_extRoot, fileName + fileExtension);
        }
        return filePath;
    }

    /**
     * A cached hit with a mismatched explicit path is removed and queued again; any other hit
     * notifies the listener at once on the caller's thread and queues nothing. Misses are queued,
     * and the dispatcher checks the cache again because another request for the id may have
     * finished meanwhile.
     */
    private void startDownloading(DownloadObject downloadObject, IResourceReadyListener listener, Object state, int timeout, boolean explicitFilePath) {
        String resourceId = downloadObject.getId();

        Resource resource = getResource(resourceId);
        if (resource != null) {
            if (explicitFilePath && !StringUtils.equals(resource.getFullFilePath(), downloadObject.getFilePath())) {
                _log.warn("Resource '%s' is in a different path than requested. Resource path: %s, new download path: %s.",
                        resourceId, resource.getFullFilePath(), downloadObject.getFilePath());
                remove(resourceId);
                resource = null;
            }
            else if (listener != null) {
                // resource is already in the cache
                listener.onResourceReady(resourceId, state);
            }
        }
        if (resource == null) {
            try {
                _pending.put(new DownloadArgs(downloadObject, listener, state, timeout));
            }
            catch (InterruptedException e) {
                // The listener is told INTERRUPTED so a blocked get caller is released instead of
                // waiting forever.
                if (listener != null) {
                    listener.onResourceFailed(resourceId, DownloadFailReason.INTERRUPTED, state);
                }
            }
        }
    }

    /**
     * Looks in memory first, then in the persistent cache. A persistent entry whose file is gone
     * is dropped from that cache and reported missing; otherwise it is promoted into memory. Only
     * in-memory hits get setLastUsage.
     */
    private Resource getResource(String resourceId) {
        synchronized (_resources) {
            Resource resource = _resources.get(resourceId);
            if (resource == null) {
                resource = _cache.get(resourceId);
                if (resource != null) {
                    File file = new File(resource.getFullFilePath());
                    if (!file.exists()) {
                        _cache.remove(resourceId);
                        resource = null;
                    }
                    else {
                        _resources.put(resourceId, resource);
                    }
                }
            }
            else {
                resource.setLastUsage();
            }

            return resource;
        }
    }

    /**
     * Each queued request is answered from the cache, attached to an in-flight download of the
     * same id, or becomes a new download on the pool. Holding _downloading across the check and
     * the insert means completion, which stores the resource and removes the in-flight entry under
     * the same lock, cannot happen in between, so no request waits on a download that has already
     * finished.
     */
    private void downloadThread() {
        while (true) {
            try {
                DownloadArgs args = _pending.take();
                final DownloadObject downloadObject = args.getDownloadObject();
                IResourceReadyListener listener = args.getListener();
                final Object state = args.getState();
                final int timeout = args.getTimeout();
                String resourceId = downloadObject.getId();

                CompletionListener newListener = null;
                synchronized (_downloading) {
                    Resource resource = getResource(resourceId);
                    if (resource != null) {
                        if (listener != null) {
                            // The listener runs on the dispatcher thread while _downloading is
                            // held.
                            listener.onResourceReady(resourceId, state);
                        }
                    }
                    else {
                        CompletionListener currentListener = _downloading.get(resourceId);
                        if (currentListener != null) {
                            // already downloading - add a new child listener
                            currentListener.addChild(args);
                        }
                        else {
                            // wasn't downloading yet
                            newListener = new CompletionListener(downloadObject, args);
                            _downloading.put(resourceId, newListener);
                        }
                    }
                }
                // The downloader starts outside the lock; a request without a listener still
                // starts a download but is not kept as a child.
                if (newListener != null) {
                    final CompletionListener completionListener = newListener;
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The first request's state goes to the downloader; each child keeps
                            // its own state in DownloadArgs for the fan-out.
                            _downloader.download(downloadObject, completionListener, state, timeout);
                        }
                    });
                }
            }
            catch (InterruptedException e) {
                // Interruption is the only way out of the loop.
                _log.error("Download thread was interrupted. Exiting.");
                return;
            }
            catch (Exception e) {
                // Any other error is logged and the loop moves on to the next request.
                _log.exception(e, "downloadThread");
            }
        }
    }

    @Override
    public Resource getFromCache(String id) {
        return getResource(id);
    }

    /**
     * Drops the id from both layers; the counter moves only when the id was in memory.
     */
    @Override
    public void remove(String id) {
        synchronized (_resources) {
            if (_resources.remove(id) != null) {
                cachedResources--;
            }
            _cache.remove(id);
        }
    }

    @Override
    public void clearCache() {
        // Takes _downloading before _resources, the same order the dispatcher and
        // onDownloadComplete use. In-flight downloads are not cancelled and add their results once
        // they finish.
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
    public boolean isDownloaded(String resourceId) {
        return getResource(resourceId) != null;
    }

    /**
     * One per in-flight id: gathers every request with a listener that arrived for that id and
     * fans the result out to them when the download ends. Children are added under _downloading
     * only while the entry is present, and the entry is removed under that lock before fan-out, so
     * none is added after fan-out starts.
     */
    private class CompletionListener implements IDownloadCompletionListener {
        private final DownloadObject _downloadObject;
        private final List<DownloadArgs> _children;

        public CompletionListener(DownloadObject downloadObject, DownloadArgs child) {
            _downloadObject = downloadObject;
            _children = new ArrayList<DownloadArgs>();
            addChild(child);
        }

        public DownloadObject getDownloadObject() {
            return _downloadObject;
        }

        public void addChild(DownloadArgs child) {
            if (child.getListener() != null) {
                _children.add(child);
            }
        }

        @Override
        public void onDownloadComplete(DownloadObject downloadObject, Object state) {
            String resourceId = downloadObject.getId();
            synchronized (_downloading) {
                putResource(downloadObject);
                successfulDownloads++;
                _metricProvider.increment(MetricCategory.Download, "SuccessfulDownloads");
                // The byte count is the size of the file on disk after the download.
                long bytes = new File(downloadObject.getFilePath()).length();
                _metricProvider.increment(MetricCategory.Download, "BytesDownloaded", bytes);
                _downloading.remove(resourceId);
            }
            for (DownloadArgs child : _children) {
                child.getListener().onResourceReady(resourceId, child.getState());
            }
        }

        @Override
        public void onDownloadFailed(DownloadObject downloadObject, Object state) {
            String resourceId = downloadObject.getId();
            synchronized (_downloading) {
                _downloading.remove(resourceId);
            }

            DownloadFailReason reason = downloadObject.getDownloadFailedReason();
            if (reason != DownloadFailReason.INVALID_FILE) {
                // invalid file downloads are not recorded as failed
                synchronized (_failed) {
                    _failed.add(downloadObject);
                    _metricProvider.post(MetricCategory.Download, "FailedDownload",
                            String.format("Download from '%s' failed with reason '%s'.", downloadObject.getUrl(), downloadObject.getDownloadFailedReason()));
                }
            }

            for (DownloadArgs child: _children) {
                child.getListener().onResourceFailed(resourceId, reason, child.getState());
            }
        }
    }

    /**
     * Net effect on cachedResources: +1 for a new id, 0 for one already in memory.
     */
    public void putResource(DownloadObject downloadObject) {
        String resourceId = downloadObject.getId();
        synchronized (_resources) {
            if (_resources.get(resourceId) != null) {
                // replace an existing entry with the newly downloaded content
                _resources.remove(resourceId);
                _cache.remove(resourceId);
                cachedResources--;
            }
            Resource resource = Resource.create(downloadObject);
            _resources.put(resourceId, resource);
            _cache.put(resource);
            cachedResources++;
        }
    }

    public int getSuccessfulDownloads() {
        return successfulDownloads;
    }

    /**
     * Returns a read-only copy, so callers can iterate while more downloads fail.
     */
    public List<DownloadObject> getFailedDownloads() {
        synchronized (_failed) {
            return Collections.unmodifiableList(new ArrayList<DownloadObject>(_failed));
        }
    }

    /**
     * Lists queued requests followed by in-flight downloads. An id can appear twice when a repeat
     * request is still queued while the first is downloading; requests already merged into a
     * download appear once. The queue's iterator is weakly consistent.
     */
    public List<DownloadObject> getDownloads() {
        List<DownloadObject> downloads = new ArrayList<DownloadObject>();
        synchronized (_pending) {
            for (DownloadArgs downloadArgs: _pending) {
                downloads.add(downloadArgs.getDownloadObject());
            }
        }
        synchronized (_downloading) {
            for (CompletionListener completionListener: _downloading.values()) {
                downloads.add(completionListener.getDownloadObject());
            }
        }

        return downloads;
    }

    public int getCachedResources() {
        return cachedResources;
    }

    /**
     * One queued request: what to download, whom to tell, the caller's state passed back
     * unchanged, and the timeout for the downloader, which is 0 for start calls.
     */
    private class DownloadArgs {
        private final DownloadObject _downloadObject;
        private final IResourceReadyListener _listener;
        private final Object _state;
        private final int _timeout;

        public DownloadArgs(DownloadObject downloadObject, IResourceReadyListener listener, Object state, int timeout) {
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

    /**
     * Reports the current cachedResources count each time the metric system polls.
     */
    private class ValueMetricProvider implements IValueMetricProvider {

        @Override
        public List<ValueMetric> getValues() {
            List<ValueMetric> metrics = new ArrayList<ValueMetric>();
            metrics.add(new ValueMetric(MetricCategory.Download, "TotalResources", cachedResources));
            return metrics;
        }
    }
}
