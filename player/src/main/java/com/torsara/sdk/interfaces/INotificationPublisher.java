package com.torsara.sdk.interfaces;

/**
 * Posts notifications from a hosted game.
 */
public interface INotificationPublisher {
    /**
     * Posts one notification with the given message text.
     */
    void post(String message);
}
