/*
 * Runs DownloadService with its real downloader, HTTP client and memory cache against an
 * in-process HTTP server on the loopback address, saving files under a temporary folder. The
 * server counts every request and answers paths starting with /missing with 404 and paths
 * containing xml with an XML error body. It holds paths starting with /slow until _release is
 * counted down or five seconds pass. Tests read the hit count, files on disk, the service's
 * counters and the MetricProvider's heartbeat to check caching, request sharing, failure kinds and
 * timeouts, and a last test drives SocialDownloader on the same service.
 */
package com.torsara.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.torsara.common.logging.ILog;
import com.torsara.player.service.download.ApacheHttpClient;
import com.torsara.player.service.download.DownloadException;
import com.torsara.player.service.download.DownloadService;
import com.torsara.player.service.download.HttpDownloader;
import com.torsara.player.service.download.IResourceReadyListener;
import com.torsara.player.service.download.MemoryResourceCache;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.interfaces.IDownloadListener;
import com.torsara.sdk.model.resource.Resource;
import com.torsara.sdk.model.social.facebook.FacebookItem;
import com.torsara.sdk.model.social.instagram.InstagramImage;
import com.torsara.sdk.model.social.instagram.InstagramImages;
import com.torsara.sdk.model.social.instagram.InstagramItem;
import com.torsara.sdk.model.social.instagram.InstagramUser;
import com.torsara.test.mock.Log;
import com.torsara.utilities.metric.EventMetric;
import com.torsara.utilities.metric.Heartbeat;
import com.torsara.utilities.metric.MetricProvider;
import com.torsara.utilities.metric.RateMetric;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DownloadService with HttpDownloader, ApacheHttpClient and MemoryResourceCache against a local HTTP
 * server, and SocialDownloader on top of them.
 */
public class DownloadTest {
    /**
     * Body of every non-XML response; its eleven ASCII characters are the byte count
     * BytesDownloaded must show.
     */
    private static final String IMAGE = "image-bytes";

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Incremented by the handler on every request, 404s included, so it counts network fetches
     * rather than successful downloads.
     */
    private final AtomicInteger _hits = new AtomicInteger();
    /**
     * JUnit builds a new test instance per test, so each test gets a fresh latch; once counted
     * down it stays open and later /slow requests return at once.
     */
    private final CountDownLatch _release = new CountDownLatch(1);
    private HttpServer _server;
    private String _base;
    private MetricProvider _metrics;
    private DownloadService _service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; _base is built from the port actually bound.
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/", exchange -> {
            _hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/slow")) {
                try {
                    // Bounded wait, so a test that never releases still gets an answer; tearDown
                    // also counts down so no handler thread stays blocked.
                    _release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Example: /xml.png gets status 200 with an XML body, /missing.png gets 404 with the
            // image bytes.
            byte[] body = (path.contains("xml") ? "<?xml version=\"1.0\"?><error/>" : IMAGE).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A cached pool lets a held /slow request and later requests run side by side; without an
        // executor the server would handle them one after another on its dispatcher thread.
        _server.setExecutor(Executors.newCachedThreadPool());
        _server.start();
        _base = "http://127.0.0.1:" + _server.getAddress().getPort();

        ILog log = new Log();
        _metrics = new MetricProvider();
        _service = new DownloadService(new HttpDownloader(new ApacheHttpClient(), log), new MemoryResourceCache(), _metrics, log);
        // Root folder for stored files; the first test shows they end up below Download/Resource.
        _service.initialize(_folder.getRoot().getPath());
    }

    @After
    public void tearDown() {
        // Releases any handler still waiting so stop(0) is not held up by it.
        _release.countDown();
        _server.stop(0);
    }

    @Test
    public void startCallsItsListenerWithTheFilePath() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> path = new AtomicReference<>();
        final AtomicReference<Object> state = new AtomicReference<>();
        _service.start(_base + "/a.png", new IDownloadListener() {
            @Override
            public void onReady(String url, String filePath, Object s) {
                path.set(filePath);
                state.set(s);
                done.countDown();
            }

            @Override
            public void onFailed(String id, DownloadFailReason reason, Object s) {
                done.countDown();
            }
        }, "state");

        // Counted by either callback; after onFailed the path stays null and the checks below
        // fail.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("state", state.get());
        assertEquals(IMAGE, new String(Files.readAllBytes(new File(path.get()).toPath()), StandardCharsets.UTF_8));
        assertTrue(path.get().startsWith(new File(_folder.getRoot(), "Download/Resource").getPath()));
        assertTrue(path.get().endsWith(".png"));
    }

    @Test
    public void getDownloadsOnceThenServesTheCacheAndCountsTheDownload() throws Exception {
        // The second argument bounds how long get may take; with 1 the timeout test below expects
        // failure well inside the server's five-second hold.
        Resource first = _service.get(_base + "/b.png", 5);
        Resource second = _service.get(_base + "/b.png", 5);

        // Only one request for two gets: the second is answered from the cache with the same file
        // path.
        assertEquals(1, _hits.get());
        assertEquals(first.getFilePath(), second.getFilePath());
        assertTrue(new File(first.getFilePath()).isFile());
        assertEquals(1, _service.getSuccessfulDownloads());
        Heartbeat heartbeat = _metrics.createHeartbeat("edu");
        assertEquals(1, rate(heartbeat, "SuccessfulDownloads"));
        // Example: one download of IMAGE gives SuccessfulDownloads 1 and BytesDownloaded 11.
        assertEquals(IMAGE.length(), rate(heartbeat, "BytesDownloaded"));
    }

    @Test
    public void removeAndClearCacheForgetResources() throws Exception {
        _service.get(_base + "/c.png", 5);
        _service.get(_base + "/d.png", 5);
        _service.remove(_base + "/c.png");
        assertFalse(_service.isDownloaded(_base + "/c.png"));
        assertTrue(_service.isDownloaded(_base + "/d.png"));

        _service.get(_base + "/c.png", 5);
        // Trace: c and d fetch twice, c is fetched again after remove, so 3 hits while d stays
        // cached.
        assertEquals(3, _hits.get());

        _service.clearCache();
        assertFalse(_service.isDownloaded(_base + "/c.png"));
        assertFalse(_service.isDownloaded(_base + "/d.png"));
        assertEquals(0, _service.getCachedResources());
    }

    @Test
    public void requestsWhileDownloadingShareOneDownloadAndKeepTheirStates() throws Exception {
        final CountDownLatch ready = new CountDownLatch(2);
        final List<Object> states = new CopyOnWriteArrayList<>();
        IResourceReadyListener listener = new IResourceReadyListener() {
            @Override
            public void onResourceReady(String id, Object state) {
                states.add(state);
                ready.countDown();
            }

            // Left empty, so a failure never counts down ready and the await below times out
            // instead.
            @Override
            public void onResourceFailed(String id, DownloadFailReason reason, Object state) {
            }
        };
        String url = _base + "/slow.png";
        // The server holds /slow.png until _release, so the first download is still in flight when
        // the second start comes.
        _service.start(url, listener, "first");
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds until the server has seen the first request, so the second
        // start is known to arrive mid-download.
        while (_hits.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        _service.start(url, listener, "second");
        _release.countDown();

        assertTrue(ready.await(5, TimeUnit.SECONDS));
        // One request reached the server: the second start joined the running download, and both
        // listeners were called in start order with their own states.
        assertEquals(1, _hits.get());
        assertEquals(1, _service.getSuccessfulDownloads());
        assertEquals(Arrays.asList("first", "second"), states);
    }

    @Test
    public void invalidFilesFailWithoutBeingCountedOtherFailuresAreCounted() throws Exception {
        // A 200 with an XML body and a 404 are both reported as INVALID_FILE and neither is added
        // to getFailedDownloads.
        assertEquals(DownloadFailReason.INVALID_FILE, failure(_base + "/xml.png"));
        assertEquals(DownloadFailReason.INVALID_FILE, failure(_base + "/missing.png"));
        assertTrue(_service.getFailedDownloads().isEmpty());

        int closedPort;
        // Binds a free port and closes it at once, so connecting to it is refused; that failure is
        // UNKNOWN and counted once, both in getFailedDownloads and in the FailedDownload event
        // metric.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(DownloadFailReason.UNKNOWN, failure("http://127.0.0.1:" + closedPort + "/e.png"));
        assertEquals(1, _service.getFailedDownloads().size());
        assertEquals(0, _service.getSuccessfulDownloads());
        EventMetric failed = _metrics.createHeartbeat("edu").getEventMetrics().get(0);
        assertEquals("FailedDownload", failed.getName());
        assertEquals(1, failed.getEvents().size());
    }

    @Test
    public void theTimeoutEndsASlowDownload() throws Exception {
        long start = System.currentTimeMillis();
        // The server holds this path for up to five seconds; with the 1 that failure passes, get
        // must give up with UNKNOWN in under four.
        assertEquals(DownloadFailReason.UNKNOWN, failure(_base + "/slow-f.png"));
        assertTrue(System.currentTimeMillis() - start < 4000);
    }

    @Test
    public void socialDownloaderSetsTheLocalImagePaths() {
        SocialDownloader downloader = new SocialDownloader(new Log(), _service);
        InstagramItem instagram = new InstagramItem();
        InstagramImage image = new InstagramImage();
        image.setUrl(_base + "/photo.jpg");
        InstagramImages images = new InstagramImages();
        images.setStandardResolution(image);
        instagram.setImages(images);
        InstagramUser user = new InstagramUser();
        user.setProfilePicture(_base + "/user.jpg");
        instagram.setUser(user);

        // Both Instagram URLs download, so the call returns true and the standard-resolution image
        // and the profile picture get local files.
        assertTrue(downloader.downloadSocialItemResources(instagram));
        assertTrue(new File(instagram.getImageLocalPath()).isFile());
        assertTrue(new File(instagram.getUserImageLocalPath()).isFile());

        FacebookItem facebook = new FacebookItem();
        facebook.setPicture(_base + "/missing.jpg");
        // The /missing path answers 404, so the Facebook item is reported false and its local path
        // stays null.
        assertFalse(downloader.downloadSocialItemResources(facebook));
        assertNull(facebook.getImageLocalPath());
    }

    /**
     * Returns the reason of the DownloadException that get throws; a successful download fails the
     * test, and fail throws before the return null is reached.
     */
    private DownloadFailReason failure(String url) {
        try {
            _service.get(url, 1);
            fail("downloaded " + url);
            return null;
        } catch (DownloadException e) {
            assertNotNull(e.getReason());
            return e.getReason();
        }
    }

    /**
     * Looks up a rate metric by name and returns its count, or 0 when no metric has that name.
     */
    private static long rate(Heartbeat heartbeat, String name) {
        for (RateMetric metric : heartbeat.getRateMetrics()) {
            if (metric.getName().equals(name)) {
                return metric.getCount();
            }
        }
        return 0;
    }
}
