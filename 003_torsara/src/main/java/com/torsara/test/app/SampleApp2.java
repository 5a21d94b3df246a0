/*
 * A hosted game that stores the service provider and reports Ready in initialize(), then in
 * create() shows a ListScreen built from that provider. initialize() must therefore run before
 * create(), or the screen gets a null provider.
 */
package com.torsara.test.app;

import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.model.social.SocialFeedDefinition;

import java.util.List;

public class SampleApp2 extends HostedGame {
  private IServiceProvider _serviceProvider;

  @Override
  public void initialize(IServiceProvider serviceProvider) {
    _serviceProvider = serviceProvider;
    serviceProvider.getAppStatusListener().onStateChanged(AppState.Ready);
  }

  @Override
  public void create() {
    this.setScreen(new ListScreen(_serviceProvider));
  }

  public int getVersion() {
    return 1;
  }
}
