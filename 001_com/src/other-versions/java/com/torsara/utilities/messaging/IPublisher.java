/*
 * Publishes a text body to an exchange under a routing key, optionally with a correlation id.
 */
package com.torsara.utilities.messaging;

public interface IPublisher {
    void publish(String routingKey, String exchange, String body);
    void publish(String routingKey, String exchange, String body, String correlationId);
}
