/*
 * Dagger binding that supplies DownloadService as a singleton. attach asks the linker for bindings
 * of the four constructor dependencies by key, getDependencies reports them so the graph can link
 * and validate them, and get builds a DownloadService from their current values. attach must run
 * before get, because the binding fields stay null until then.
 */
package com.torsara.player.service.download;

import com.torsara.common.logging.ILog;
import com.torsara.utilities.metric.IMetricProvider;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a singleton
 */
public final class DownloadService$$InjectAdapter extends Binding<DownloadService> implements Provider<DownloadService> {
  private Binding<IDownloader> downloader;
  private Binding<IResourceCache> cache;
  private Binding<IMetricProvider> metricProvider;
  private Binding<ILog> log;

  public DownloadService$$InjectAdapter() {
    // The first key provides the instance, the second is the members-injection key, and true marks
    // the binding as singleton, so the graph keeps one instance instead of building one per
    // request.
    super("com.torsara.player.service.download.DownloadService", "members/com.torsara.player.service.download.DownloadService", true, DownloadService.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified type name, requested on behalf of
    // DownloadService and resolved with this class's loader.
    downloader = (Binding<IDownloader>) linker.requestBinding("com.torsara.player.service.download.IDownloader", DownloadService.class, getClass().getClassLoader());
    cache = (Binding<IResourceCache>) linker.requestBinding("com.torsara.player.service.download.IResourceCache", DownloadService.class, getClass().getClassLoader());
    metricProvider = (Binding<IMetricProvider>) linker.requestBinding("com.torsara.utilities.metric.IMetricProvider", DownloadService.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", DownloadService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(downloader);
    getBindings.add(cache);
    getBindings.add(metricProvider);
    getBindings.add(log);
  }

  @Override
  public DownloadService get() {
    DownloadService result = new DownloadService(downloader.get(), cache.get(), metricProvider.get(), log.get());
    return result;
  }

}
