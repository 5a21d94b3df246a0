/*
 * Wraps one RabbitMQ Channel and routes every queue operation and publish through execute. execute
 * holds a lock so that only one operation uses the channel at a time. When an operation throws an
 * IOException or finds the channel closed, execute gets a fresh channel from the factory and runs
 * it again. A second IOException after a reconnect is thrown as MessagingException, while
 * closed-channel errors keep causing reconnects. Each public method wraps its broker call in an
 * IExecutable so they all share this retry logic.
 */
package com.torsara.utilities.messaging.rabbit;

import com.torsara.common.logging.ILog;
import com.torsara.utilities.messaging.IExecutable;
import com.torsara.utilities.messaging.MessagingException;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.QueueingConsumer;

import java.io.IOException;

public class RabbitChannel {
    private Channel _channel;
    private final RabbitChannelFactory _channelFactory;
    private final ILog _log;
    /**
     * execute and reconnect hold this lock, so operations run one at a time and a reconnect waits
     * for the running one to finish.
     */
    private final Object _executeLock;

    public RabbitChannel(Channel channel, RabbitChannelFactory channelFactory, ILog log) {
        _channel = channel;
        _channelFactory = channelFactory;
        _log = log.getSubLog(this);

        _executeLock = new Object();
    }

    public void declareQueue(final String name, final boolean durable, final boolean autoDelete) throws MessagingException {
        execute(new IExecutable() {
            @Override
            public Object run(Channel channel) throws IOException {
                // The queue is declared not exclusive and with no extra arguments. durable and
                // autoDelete come from the caller.
                channel.queueDeclare(name, durable, false, autoDelete, null);
                return null;
            }
        }, "declareQueue");
    }

    public void bindQueue(final String name, final String exchange, final String routingKey) throws MessagingException {
        execute(new IExecutable() {
            @Override
            public Object run(Channel channel) throws IOException {
                _log.debug("Binding routing key '%s' to queue '%s', exchange '%s'.", routingKey, name, exchange);
                channel.queueBind(name, exchange, routingKey);
                return null;
            }
        }, "bindQueue");
    }

    public void unbindQueue(final String name, final String exchange, final String routingKey) throws MessagingException {
        execute(new IExecutable() {
            @Override
            public Object run(Channel channel) throws IOException {
                channel.queueUnbind(name, exchange, routingKey);
                return null;
            }
        }, "unbindQueue");
    }

    public void deleteQueue(final String name) throws MessagingException {
        execute(new IExecutable() {
            @Override
            public Object run(Channel channel) throws IOException {
                try {
                    // Any error from the delete is swallowed here, so execute sees success and
                    // neither reconnects nor throws.
                    channel.queueDelete(name);
                } catch (Exception ignored) { }

                return null;
            }
        }, "deleteQueue");
    }

    public QueueingConsumer createQueueSubscription(final String queueName) throws MessagingException {
        return (QueueingConsumer)execute(new IExecutable() {
            @Override
            public Object run(Channel channel) throws IOException {
                QueueingConsumer subscription = new QueueingConsumer(channel);
                // Auto-acknowledge is on, so the broker treats each delivery as handled once it is
                // sent. Deliveries are read from the returned QueueingConsumer.
                channel.basicConsume(queueName, true, subscription);
                return subscription;
            }
        }, "createQueueSubscription");
    }

    public void publish(final String exchange, final String routingKey, final byte[] body, final String correlationId) throws MessagingException {
        execute(new IExecutable() {
            @Override
            public Object run(Channel channel) throws IOException {
                AMQP.BasicProperties properties = null;

                // With no correlation id, null properties are sent. With one, only that property
                // is set.
                if (correlationId != null) {
                    AMQP.BasicProperties.Builder builder = new AMQP.BasicProperties().builder();
                    properties = builder.correlationId(correlationId).build();
                }

                // The message is published neither mandatory nor immediate, so an unroutable
                // message is not returned to the sender.
                channel.basicPublish(exchange, routingKey, false, false, properties, body);
                return null;
            }
        }, "publish");
    }

    private Object execute(IExecutable action, String methodName) throws MessagingException {
        synchronized (_executeLock) {
            Object result = null;
            boolean isDone = false;
            boolean reconnected = false;
            // Example: an IOException, then a reconnect, then success returns the action's result.
            // An IOException, a reconnect, and another IOException throws MessagingException.
            do {
                try {
                    // Uses the current _channel, which an earlier pass of this loop may have
                    // replaced.
                    result = action.run(_channel);
                    isDone = true;
                } catch (IOException e) {
                    // the broker refused it on a fresh channel too: retrying would not change that
                    if (reconnected)
                        throw new MessagingException(e, methodName);
                    _log.warn("Method: %s. IOException: %s. We'll try to reconnect.", methodName, getMessage(e));
                } catch (AlreadyClosedException ignored) {
                    _log.warn("Method: %s. Connection was closed. We'll try to reconnect.", methodName);
                }

                if (isDone == false) {
                    // The factory blocks until it has a channel, pausing between failed connection
                    // attempts, so this call can take a long time.
                    _channel = _channelFactory.reconnect();
                    reconnected = true;
                }
            }
            while (isDone == false);

            return result;
        }
    }

    private static String getMessage(Exception e) {
        String message = e.getMessage();
        Throwable cause = e.getCause();

        // Walks down the cause chain until some level has a message. Returns null if no level has
        // one.
        while (message == null && cause != null) {
            message = cause.getMessage();
            cause = cause.getCause();
        }

        return message;
    }

    public void reconnect() throws MessagingException {
        synchronized (_executeLock) {
            // Closes the current channel before asking the factory for a new one.
            dispose();
            _channel = _channelFactory.reconnect();
        }
    }

    public void dispose() {
        // Close errors are ignored and the field is cleared, so a second dispose does nothing.
        if (_channel != null) {
            try {
                _channel.close();
            } catch (Exception ignored) {}
            _channel = null;
        }
    }
}
