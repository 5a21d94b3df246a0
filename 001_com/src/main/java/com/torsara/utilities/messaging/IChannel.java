/*
 * Lets message consumers be attached to and detached from a channel.
 */
package com.torsara.utilities.messaging;

public interface IChannel {
    void addConsumer(IMessageConsumer consumer);
    void removeConsumer(IMessageConsumer consumer);
}
