package com.torsara.sdk.hosting;

/**
 * States that a hosted game reports to its {@link com.torsara.sdk.interfaces.IAppStatusListener}.
 */
public enum AppState {
    Ready,
    Error
}
