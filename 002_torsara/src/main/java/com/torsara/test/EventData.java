/*
 * Immutable routing key and data string pair, cycled by TestDataProvider and passed by TestDriver
 * to the connected event listener.
 */
package com.torsara.test;

public class EventData {
    private final String _routingKey;
    private final String _data;

    public EventData(String routingKey, String data) {
        _routingKey = routingKey;
        _data = data;
    }

    public String getRoutingKey() {
        return _routingKey;
    }

    public String getData() {
        return _data;
    }
}
