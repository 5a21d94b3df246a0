package com.torsara.utilities.messaging;

/**
 * Creates new messaging channels.
 */
public interface IChannelFactory
{
    /**
     * Creates a new channel.
     *
     * @return A new channel, which can be used to publish messages or subscribe to queues.
     *
     * @throws MessagingException Thrown when there is a problem with messaging, such as
     *         connection problems or an inability to create a channel.
     */
    IChannel createChannel() throws MessagingException;

    /**
     * Creates a new queue subscription and starts consuming messages using this subscription.
     *
     * @param queue The queue to subscribe to.
     * @param deleteQueue True if the queue should be deleted before it is declared again,
     *                    otherwise false.
     *
     * @return A subscription for the queue that can be used to receive messages.
     *
     * @throws MessagingException Thrown when there is a problem with messaging, such as
     *         connection problems or an inability to create the subscription.
     */
    IQueueSubscription createSubscription(IMessageQueue queue, boolean deleteQueue) throws MessagingException;

    /**
     * Releases all resources held by the channel factory, closing any existing connections.
     */
    void dispose();
}
