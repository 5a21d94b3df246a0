/*
 * Contract for a host that runs and switches the active hosted game, either directly or through a
 * transition.
 */
package com.torsara.player.hosting;

import com.torsara.player.hosting.launcher.IAppInstance;
import com.torsara.sdk.hosting.HostedGame;

public interface IHost {
    void switchToGame(HostedGame game, IAppInstance appInstance);

    void switchToGameWithTransition(HostedGame game);

    void run();
}
