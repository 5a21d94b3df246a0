/*
 * A named queue that can declare itself, add or remove exchange bindings and be rebuilt on a given
 * channel, with each step able to throw MessagingException.
 */
package com.torsara.utilities.messaging;

public interface IMessageQueue {
    String getName();
    void declare(IChannel channel) throws MessagingException;
    void bind(IChannel channel, String exchange, String routingKey) throws MessagingException;
    void unbind(IChannel channel, String exchange, String routingKey) throws MessagingException;
    void recreate(IChannel channel) throws MessagingException;
}
