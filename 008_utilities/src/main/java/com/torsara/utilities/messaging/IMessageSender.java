package com.torsara.utilities.messaging;

/**
 * Sends messages to the given exchange.
 */
public interface IMessageSender
{
    /**
     * Starts the sender
     */
    void start();

    /**
     * Stops the sender
     */
    void stop();

    /**
     * Queues a single message to be sent to the message broker using the
     * specified exchange and routing key.
     *
     * @param message The message to queue.
     * @param exchangeName The name of the exchange to send the message to.
     * @param routingKey The routing key to use when sending the message.
     */
    void send(Object message, String exchangeName, String routingKey);

    /**
     * Queues a single message to be sent to the message broker using the
     * specified exchange and routing key.
     *
     * @param message The message to queue.
     * @param exchangeName The name of the exchange to send the message to.
     * @param routingKey The routing key to use when sending the message.
     * @param correlationId The correlation Id to association with the message.
     */
    void send(Object message, String exchangeName, String routingKey, String correlationId);

    /**
     * Queues a single message to be sent to the message broker using the
     * specified exchange and routing key.
     *
     * @param message The message to queue.
     * @param exchangeName The name of the exchange to send the message to.
     * @param routingKey The routing key to use when sending the message.
     */
    void send(String message, String exchangeName, String routingKey);

    /**
     * Queues a single message to be sent to the message broker using the
     * specified exchange and routing key.
     *
     * @param message The message to queue.
     * @param exchangeName The name of the exchange to send the message to.
     * @param routingKey The routing key to use when sending the message.
     * @param correlationId The correlation Id to association with the message.
     */
    void send(String message, String exchangeName, String routingKey, String correlationId);

    /**
     * Disposes of message sender, stopping thread and cleaning up resources
     */
    void dispose();
}
