/*
 * A received message with its delivery tag, routing key, body size and body bytes.
 */
package com.torsara.utilities.messaging;

public interface IMessage {
    long getTag();
    String getRoutingKey();
    long getBodySize();
    byte[] getBody();
}
