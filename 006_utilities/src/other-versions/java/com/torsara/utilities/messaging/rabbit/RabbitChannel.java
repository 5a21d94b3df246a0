/*
 * Wraps a broker channel so that every queue or publish operation runs through execute, which
 * serializes calls on one lock. On an IOException, execute gets a fresh channel from the owning
 * factory and retries once; a second IOException is rethrown. A closed-channel exception always
 * leads to another reconnect and attempt. The wrapped channel is swapped in place, so callers keep
 * the same RabbitChannel across reconnects. dispose closes and clears the channel, and reconnect
 * does the same under the lock before fetching a new one.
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

/**
 * Rabbit channel. It's aware of RabbitChannelFactory and knows how to reconnect when channel is closed.
 */
public class RabbitChannel {

    /**
     * Replaced whenever execute or reconnect obtains a new channel; null after dispose.
     */
    private Channel _channel;
    private final RabbitChannelFactory _channelFactory;
    private final ILog _log;
    /**
     * Held by execute and reconnect so that no operation runs while the channel is being swapped.
     */
    private final Object _executeLock;

    public RabbitChannel(Channel channel, RabbitChannelFactory channelFactory, ILog log) {
        _channel = channel;
        _channelFactory = channelFactory;
        // With AndroidLog this sub-log is named after this class's simple name.
        _log = log.getSubLog(this);

        _executeLock = new Object();
    }

    public void declareQueue(final String name,
                         final boolean durable,
                         final boolean autoDelete) throws MessagingException {
        this.execute(new IExecutable() {
            public Object run(Channel channel) throws IOException {
                // Declared non-exclusive, with no extra queue arguments.
                channel.queueDeclare(name, durable, false, autoDelete, null);
                return null;
            }
        }, "declareQueue");
    }

    public boolean bindQueue(final String name, final String exchangeName, final String routingKey) throws MessagingException {
        return execute(new IExecutable() {
            public Boolean run(Channel channel) throws IOException {
                _log.debug("Binding routing key '%s' to queue '%s', exchange '%s'.", routingKey, name, exchangeName);
                try {
                    channel.queueBind(name, exchangeName, routingKey);
                }
                catch (IOException e) {
                    // A missing queue becomes false, with no reconnect, so MessageQueue.recreate
                    // can redeclare and try again; any other failure goes on to execute's
                    // reconnect handling.
                    if (getMessage(e).contains("NOT_FOUND - no queue")) {
                        return false;
                    }
                    throw e;
                }

                return true;
            }
        }, "bindQueue");
    }

    public void unbindQueue(final String name, final String exchangeName, final String routingKey) throws MessagingException {
        this.execute(new IExecutable() {
            public Object run(Channel channel) throws IOException {
                channel.queueUnbind(name, exchangeName, routingKey);
                return null;
            }
        }, "unbindQueue");
    }

    public void deleteQueue(final String name) throws MessagingException {
        this.execute(new IExecutable() {
            public Object run(Channel channel) throws IOException {
                try {
                    // Every failure is swallowed inside the action, so execute sees success and
                    // never reconnects for a delete.
                    channel.queueDelete(name);
                }
                catch (Exception ignored) {
                    // do nothing
                }

                return null;
            }
        }, "deleteQueue");
    }

    public QueueingConsumer createQueueSubscription(final String queueName) throws MessagingException {
        return execute(new IExecutable() {
            public QueueingConsumer run(Channel channel) throws IOException {
                QueueingConsumer subscription = new QueueingConsumer(channel);
                // autoAck is true, so no explicit acknowledgement is needed. The returned consumer
                // stays tied to the channel current at this call.
                channel.basicConsume(queueName, true, subscription);
                return subscription;
            }
        }, "createQueueSubscription");
    }

    public void publish(final String exchange,
                        final String routingKey,
                        final byte[] body,
                        final String correlationId) throws MessagingException {
        execute(new IExecutable() {
            public Object run(Channel channel) throws IOException {
                AMQP.BasicProperties.Builder builder;
                AMQP.BasicProperties basicProperties = null;
                // Properties are built only when a correlation id is given; otherwise null
                // properties are sent.
                if(correlationId != null) {
                    builder = new AMQP.BasicProperties().builder();
                    basicProperties = builder.correlationId(correlationId).build();
                }

                // Published with mandatory and immediate both false.
                channel.basicPublish(exchange, routingKey, false, false, basicProperties, body);
                return null;
            }
        }, "publish");
    }

    /**
     * Execute action. If failed - reconnect (try to create new channel) and execute again.
     * @param <T> return type.
     * @return value, returned by action.
     * @throws MessagingException in case of error when trying to create new channel, or when the action fails again on it.
     */
    private <T> T execute(final IExecutable action, String methodName) throws MessagingException {
        // A single lock for all operations, so a channel replaced by one caller is the one the
        // next caller uses.
        synchronized (_executeLock) {
            boolean isDone = false;
            boolean reconnected = false;
            T result = null;
            do {
                try {
                    result = action.run(_channel);
                    isDone = true;
                }
                catch (IOException e) {
                    // Only an IOException raised after a reconnect is rethrown; the first one
                    // falls through to the reconnect below.
                    if (reconnected)
                        throw new MessagingException(e, methodName);
                    _log.warn("Method: %s. IOException: %s. We'll try to reconnect.", methodName, getMessage(e));
                }
                catch (AlreadyClosedException ignored) {
                    // No retry limit applies here: each closed-channel failure reconnects and runs
                    // the action again.
                    _log.warn("Method: %s. Connection was closed. We'll try to reconnect.", methodName);
                }

                if (!isDone) {
                    // Blocks in the factory until a new channel can be created on an open
                    // connection.
                    _channel = _channelFactory.reconnect();
                    reconnected = true;
                }
            }
            while (!isDone);

            return result;
        }
    }

    private static String getMessage(Exception e) {
        String message = e.getMessage();
        Throwable cause = e.getCause();
        // Walks the cause chain to the first non-null message, e.g. an exception with no message
        // wrapping one whose message is "NOT_FOUND - no queue ..." yields that text; returns null
        // if no exception in the chain has a message.
        while (message == null && cause != null) {
            message = cause.getMessage();
            cause = cause.getCause();
        }

        return message;
    }

    public void reconnect() throws MessagingException {
        synchronized (_executeLock) {
            // Closing before fetching, all under _executeLock, keeps execute from running on the
            // channel being closed.
            dispose();
            _channel = _channelFactory.reconnect();
        }
    }

    public void dispose() {
        if (_channel != null) {
            try {
                // Close errors are ignored, and clearing the field makes a repeated dispose do
                // nothing.
                _channel.close();
            }
            catch (Exception ignored) {
                // do nothing
            }

            _channel = null;
        }
    }
}
