/*
 * Dagger binding that builds Localizer from bindings for a FileHandleResolver, an ObjectMapper and
 * an ILog. attach must run before get, because get reads the three bindings that attach fills in.
 * getDependencies reports them so the graph can be checked.
 */
package com.torsara.player.util.localization;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.torsara.common.logging.ILog;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 *
 * DO NOT MODIFY!!!!! this class is automatically generated 
 *
 */
public final class Localizer$$InjectAdapter extends Binding<Localizer> implements Provider<Localizer> {
  private Binding<FileHandleResolver> resolver;
  private Binding<ObjectMapper> mapper;
  private Binding<ILog> log;

  public Localizer$$InjectAdapter() {
    // The true flag makes the binding singleton, matching @Singleton on Localizer.
    super("com.torsara.player.util.localization.Localizer", "members/com.torsara.player.util.localization.Localizer", true, com.torsara.player.util.localization.Localizer.class);
  }
  @Override
  public void attach(Linker linker) {
    resolver = (Binding<FileHandleResolver>) linker.requestBinding("com.badlogic.gdx.assets.loaders.FileHandleResolver", com.torsara.player.util.localization.Localizer.class, getClass().getClassLoader());
    mapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", com.torsara.player.util.localization.Localizer.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", com.torsara.player.util.localization.Localizer.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(resolver);
    getBindings.add(mapper);
    getBindings.add(log);
  }
  @Override
  public com.torsara.player.util.localization.Localizer get() {
    // Only the three-argument constructor is used, so the instance has no translations until
    // initialize or addTranslations is called with a language.
    com.torsara.player.util.localization.Localizer result = new com.torsara.player.util.localization.Localizer(resolver.get(), mapper.get(), log.get());
    return result;
  }
}
