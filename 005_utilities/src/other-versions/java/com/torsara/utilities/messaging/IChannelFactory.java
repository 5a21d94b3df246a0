/*
 * Creates channels, and subscriptions on a given queue with a deleteQueue flag.
 */
package com.torsara.utilities.messaging;

public interface IChannelFactory {
    IChannel createChannel() throws MessagingException;
    IQueueSubscription createSubscription(IMessageQueue queue, boolean deleteQueue) throws MessagingException;
}
