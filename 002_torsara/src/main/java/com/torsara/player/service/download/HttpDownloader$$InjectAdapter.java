/*
 * Dagger binding that builds HttpDownloader from an IHttpClient binding and an ILog binding. The
 * linker calls attach first to resolve both dependencies by key. getDependencies reports them so
 * the graph can be checked, and get then calls the injecting constructor with their current
 * values.
 */
package com.torsara.player.service.download;

import com.torsara.common.logging.ILog;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 *
 * DO NOT MODIFY!!!!! this class is automatically generated 
 *
 */
public final class HttpDownloader$$InjectAdapter extends Binding<HttpDownloader> implements Provider<HttpDownloader> {
  private Binding<IHttpClient> httpClient;
  private Binding<ILog> log;

  public HttpDownloader$$InjectAdapter() {
    // The true flag marks the binding as singleton, matching the @Singleton annotation on
    // HttpDownloader.
    super("com.torsara.player.service.download.HttpDownloader", "members/com.torsara.player.service.download.HttpDownloader", true, com.torsara.player.service.download.HttpDownloader.class);
  }
  @Override
  public void attach(Linker linker) {
    httpClient = (Binding<IHttpClient>) linker.requestBinding("com.torsara.player.service.download.IHttpClient", com.torsara.player.service.download.HttpDownloader.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", com.torsara.player.service.download.HttpDownloader.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(httpClient);
    getBindings.add(log);
  }
  @Override
  public com.torsara.player.service.download.HttpDownloader get() {
    // Arguments follow the constructor's order, and both fields stay null until attach has run.
    com.torsara.player.service.download.HttpDownloader result = new com.torsara.player.service.download.HttpDownloader(httpClient.get(), log.get());
    return result;
  }
}
