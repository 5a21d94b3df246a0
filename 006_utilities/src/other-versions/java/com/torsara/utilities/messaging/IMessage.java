/*
 * Read-only view of one received message, exposing envelope and property values alongside the body
 * as text.
 */
package com.torsara.utilities.messaging;

public interface IMessage {

    String getTag();

    String getRoutingKey();

    String getCorrelationId();

    long getBodySize();

    String getBody();
}
