/*
 * Operations on one messaging channel: declaring, binding, unbinding and deleting queues, opening
 * a RabbitMQ QueueingConsumer on a queue, publishing raw bytes to an exchange with a routing key,
 * reconnecting, and releasing the channel. Every operation except dispose may throw
 * MessagingException.
 */
package com.torsara.utilities.messaging;

import com.rabbitmq.client.QueueingConsumer;

public interface IChannel {
    void declareQueue(String queueName, boolean durable, boolean autoDelete) throws MessagingException;
    void bindQueue(String queueName, String exchange, String routingKey) throws MessagingException;
    void unbindQueue(String queueName, String exchange, String routingKey) throws MessagingException;
    void deleteQueue(String queueName) throws MessagingException;
    QueueingConsumer createQueueSubscription(String queueName) throws MessagingException;
    void publish(String exchangeName, String routingKey, byte[] messageBody) throws MessagingException;
    void reconnect() throws MessagingException;
    void dispose();
}
