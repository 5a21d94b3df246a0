/*
 * Dagger binding that lets the object graph build GameHost: attach() looks up the IVideoRenderer
 * and ILog bindings by key, getDependencies() reports them, and get() constructs a GameHost from
 * their values, so attach() must run before get().
 */
package com.torsara.test.mock;

import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.video.IVideoRenderer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class GameHost$$InjectAdapter extends Binding<GameHost> implements Provider<GameHost> {
  private Binding<IVideoRenderer> videoRenderer;
  private Binding<ILog> log;

  public GameHost$$InjectAdapter() {
    // The true flag marks the binding as singleton, matching @Singleton on GameHost.
    super("com.torsara.test.mock.GameHost", "members/com.torsara.test.mock.GameHost", true, GameHost.class);
  }

  @Override
  public void attach(Linker linker) {
    videoRenderer = (Binding<IVideoRenderer>) linker.requestBinding("com.torsara.player.hosting.video.IVideoRenderer", GameHost.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", GameHost.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(videoRenderer);
    getBindings.add(log);
  }

  @Override
  public GameHost get() {
    GameHost result = new GameHost(videoRenderer.get(), log.get());
    return result;
  }

}
