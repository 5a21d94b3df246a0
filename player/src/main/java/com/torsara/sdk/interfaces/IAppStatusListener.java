package com.torsara.sdk.interfaces;

import com.torsara.sdk.hosting.AppState;

/**
 * What a hosted game tells its host about itself, and what it asks of it.
 */
public interface IAppStatusListener {
    boolean isPlaying();

    /**
     * The game reports each change of its AppState to the host through this.
     */
    void onStateChanged(AppState appState);

    boolean requestShow();

    boolean requestShow(String feedId);

    boolean requestHide();

    void setCanInterrupt(boolean canInterrupt);

    boolean canInterrupt();
}
