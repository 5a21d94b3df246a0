package com.torsara.sdk.interfaces;

/**
 * Delivers the events of the platform to a hosted game.
 */
public interface IEventProvider {
    /**
     * Registers the listener that the platform's events are delivered to.
     */
    void connect(IEventListener listener);
}
