/*
 * Contract for sending string messages to an exchange and routing key, optionally with a
 * correlation id.
 */
package com.torsara.utilities.messaging;

public interface IPublisher {
    void setToken(String token);

    void publish(String exchangeName, String routingKey, String message);

    void publish(String exchangeName, String routingKey, String message, String correlationId);
}
