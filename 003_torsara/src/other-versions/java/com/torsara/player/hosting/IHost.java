/*
 * Lets a transition hand control to the next hosted game.
 */
package com.torsara.player.hosting;

import com.torsara.sdk.hosting.HostedGame;

public interface IHost {
    void switchToGame(HostedGame nextGame);
}
