/*
 * A sender that is started and stopped, sends objects or strings to an exchange with a routing
 * key, and is disposed.
 */
package com.torsara.utilities.messaging;

public interface IMessageSender {
    void start();
    void stop();

    void send(Object payload, String exchange, String routingKey);
    void send(String message, String exchange, String routingKey);

    void dispose();
}
