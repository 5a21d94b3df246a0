/*
 * Takes one event as a routing key and its data, both strings.
 */
package com.torsara.sdk.interfaces;

public interface IEventListener {
    void onEvent(String routingKey, String data);
}
