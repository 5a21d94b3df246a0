package com.torsara.utilities.messaging;

import com.rabbitmq.client.QueueingConsumer;

/**
 * Represents a generic messaging channel.
 */
public interface IChannel
{
    /**
     * Attempts to declare (e.g. create) a queue with a specified name.
     *
     * @param name The name of the queue.
     * @param isDurable True if the queue should persist, otherwise false.
     * @param isAutoDelete True if the queue should should automatically be destroyed
     *                     when it becomes unused, otherwise false.
     *
     * @throws MessagingException Thrown when there is a problem with messaging, such as
     *         connection problems or an inability to declare the queue.
     */
    void declareQueue(String name, boolean isDurable, boolean isAutoDelete) throws MessagingException;

    /**
     * Attempts to bind a queue to an exchange using a specified routing key.
     *
     * @param queueName The name of the queue to bind to the exchange.
     * @param exchangeName The name of the exchange to bind.
     * @param routingKey The routing key to use for binding.
     *
     * @throws MessagingException Thrown when there is a problem with messaging, such as
     *         connection problems or an inability to declare the queue.
     */
    void bindQueue(String queueName, String exchangeName, String routingKey) throws MessagingException;

    /**
     * Attempts to unbind a queue to an exchange using a specified routing key.
     *
     * @param queueName The name of the queue to unbind from the exchange.
     * @param exchangeName The name of the exchange to unbind.
     * @param routingKey The routing key to use for unbinding.
     *
     * @throws MessagingException Thrown when there is a problem with messaging, such as
     *         connection problems or an inability to declare the queue.
     */
    void unbindQueue(String queueName, String exchangeName, String routingKey) throws MessagingException;

    /**
     * Attempts to delete the specified queue.
     *
     * @param queueName The name of the queue to delete.
     *
     * @throws MessagingException Thrown when there is a problem with messaging, such as
     *         connection problems or an inability to declare the queue.
     */
    void deleteQueue(String queueName) throws MessagingException;

    /**
     * Creates a subscription for the specified queue, so all messages published
     * go to the consumer.
     *
     * @param queueName The name of the queue to create a consumer for.
     *
     * @return A queueing consumer, which is linked to the specified queue and will
     *         received published messages.
     *
     * @throws MessagingException Thrown when there is a problem with messaging, such as
     *         connection problems or an inability to create the subscription.
     */
    QueueingConsumer createQueueSubscription(String queueName) throws MessagingException;

    /**
     * Sends a sequence of bytes to an exchange with the specified routing key.
     *
     * @param exchangeName The name of the exchange to publish the message to.
     * @param routingKey The routing key to use for the message.
     * @param message The sequence of bytes to publish.
     * @param correlationId The Id to associate with the message being published.
     *
     * @throws MessagingException Thrown when there is a problem with messaging, such as
     *         connection problems or an inability to publish the message.
     */
    void publish(String exchangeName, String routingKey, byte[] message, String correlationId) throws MessagingException;

    /**
     * Force this channel to attempt to reconnect. Typically this is for cases
     * when the channel is disconnected and needs to be restarted.
     *
     * @throws MessagingException Thrown when there is an error trying to recover
     *     the connection.
     */
    void reconnect() throws MessagingException;

    /**
     * Releases all resources held by the channel, closing any existing connections.
     */
    void dispose();
}
