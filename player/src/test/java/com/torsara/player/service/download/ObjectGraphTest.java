/*
 * Builds a Dagger 1 object graph from a test module that binds the download, HTTP, cache, metric,
 * logging, file, JSON and video interfaces to concrete classes. It then checks that repeated
 * lookups of DownloadService, Localizer and GameHost each return one shared instance. The module
 * keeps a single MetricProvider in a field and hands it out from provideMetrics, so the test can
 * read back the metrics the service registered once the graph built it.
 */
package com.torsara.player.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.util.localization.Localizer;
import com.torsara.test.mock.GameHost;
import com.torsara.test.mock.Log;
import com.torsara.test.mock.VideoPlayer;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.MetricProvider;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import org.junit.Test;

/**
 * The $$InjectAdapter classes give their singletons from a Dagger 1 graph.
 */
public class ObjectGraphTest {

    @Module(injects = {DownloadService.class, Localizer.class, GameHost.class})
    static class PlayerModule {
        // One instance for the whole graph, so what DownloadService registers on it is visible to
        // the test afterwards.
        final MetricProvider _metrics = new MetricProvider();

        @Provides
        IDownloader provideDownloader(HttpDownloader downloader) {
            return downloader;
        }

        // This provider and the ones after it are unscoped and build a new object each time, so
        // every dependency that needs one gets its own.
        @Provides
        IHttpClient provideHttpClient() {
            return new ApacheHttpClient();
        }

        @Provides
        IResourceCache provideCache() {
            return new MemoryResourceCache();
        }

        @Provides
        IMetricProvider provideMetrics() {
            return _metrics;
        }

        @Provides
        ILog provideLog() {
            return new Log();
        }

        @Provides
        FileHandleResolver provideResolver() {
            return new InternalFileHandleResolver();
        }

        @Provides
        ObjectMapper provideMapper() {
            return new ObjectMapper();
        }

        @Provides
        IVideoRenderer provideRenderer() {
            return new VideoPlayer();
        }
    }

    @Test
    public void anObjectGraphGivesTheInjectedSingletons() {
        PlayerModule module = new PlayerModule();
        ObjectGraph graph = ObjectGraph.create(module);

        DownloadService service = graph.get(DownloadService.class);
        // The second get yields the same object only because DownloadService is bound as a
        // singleton; an unscoped binding would build a new one on every get.
        assertSame(service, graph.get(DownloadService.class));
        // the service registered its value metrics with the module's metric provider
        assertEquals("TotalResources", module._metrics.createHeartbeat("edu").getValueMetrics().get(0).getName());
        assertSame(graph.get(Localizer.class), graph.get(Localizer.class));
        assertSame(graph.get(GameHost.class), graph.get(GameHost.class));
    }
}
