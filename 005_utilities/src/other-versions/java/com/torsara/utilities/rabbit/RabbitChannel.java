/*
 * Wraps a RabbitMQ Channel so that queue and publish operations run one at a time and retry after
 * a lost connection. Each public operation puts its client call into an IExecutable and hands it
 * to execute. On failure, execute swaps in a fresh channel from RabbitChannelFactory and runs the
 * call again. reconnect shares _executeLock with execute, so _channel is never swapped during a
 * call.
 */
package com.torsara.utilities.rabbit;

import com.torsara.common.logging.ILog;
import com.torsara.utilities.messaging.IChannel;
import com.torsara.utilities.messaging.IExecutable;
import com.torsara.utilities.messaging.MessagingException;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.QueueingConsumer;

import java.io.IOException;

public class RabbitChannel implements IChannel {
    private Channel _channel;
    private final RabbitChannelFactory _channelFactory;
    private final ILog _log;
    private final Object _executeLock;

    public RabbitChannel(Channel channel, final RabbitChannelFactory channelFactory, ILog log) {
        _channel = channel;
        _channelFactory = channelFactory;
        _log = log.getSubLog(this);
        _executeLock = new Object();
    }

    @Override
    public void declareQueue(final String name, final boolean durable, final boolean autoDelete) throws MessagingException {
        execute(new IExecutable() {
            @Override
            public Object run(Channel channel) throws IOException {
                channel.queueDeclare(name, durable, false, autoDelete, null);
                return null;
            }
        }, "declareQueue");
    }

    @Override
    public void bindQueue(final String name, final String exchange, final String routingKey) throws MessagingException {
        execute(new IExecutable() {
            @Override
            public Object run(Channel channel) throws IOException {
                channel.queueBind(name, exchange, routingKey);
                return null;
            }
        }, "bindQueue");
    }

    @Override
    public void unbindQueue(final String name, final String exchange, final String routingKey) throws MessagingException {
        execute(new IExecutable() {
            @Override
            public Object run(Channel channel) throws IOException {
                channel.queueUnbind(name, exchange, routingKey);
                return null;
            }
        }, "unbindQueue");
    }

    @Override
    public void deleteQueue(final String name) throws MessagingException {
        execute(new IExecutable() {
            @Override
            public Object run(Channel channel) throws IOException {
                // Any failure, a missing queue included, is swallowed. The action then returns
                // normally, and execute does not reconnect for it.
                try {
                    channel.queueDelete(name);
                }
                catch (Exception ignored) {}
                return null;
            }
        }, "deleteQueue");
    }

    @Override
    public QueueingConsumer createQueueSubscription(final String queueName) throws MessagingException {
        return (QueueingConsumer)execute(new IExecutable() {
            @Override
            public Object run(Channel channel) throws IOException {
                QueueingConsumer subscription = new QueueingConsumer(channel);
                // autoAck is true, so the broker treats each message as acknowledged once it is
                // sent, and the returned consumer needs no ack calls.
                channel.basicConsume(queueName, true, subscription);
                return subscription;
            }
        }, "createQueueSubscription");
    }

    @Override
    public void publish(final String exchange, final String routingKey, final byte[] body) throws MessagingException {

        execute(new IExecutable() {
            @Override
            public Object run(Channel channel) throws IOException {
                // mandatory and immediate are false and no properties are set, so the broker drops
                // a message it cannot route without telling the sender.
                channel.basicPublish(exchange, routingKey, false, false, null, body);
                return null;
            }
        }, "publish");

    }

    /**
     * Runs action on _channel until it succeeds. An IOException on a call made before any
     * reconnect leads to a reconnect and a retry. An IOException after a reconnect is thrown as a
     * MessagingException that names methodName. An AlreadyClosedException always leads to another
     * reconnect and retry. Any other runtime exception passes through, and so does a
     * MessagingException from the factory.
     */
    private Object execute(IExecutable action, String methodName) throws MessagingException {
        synchronized (_executeLock) {
            Object result = null;
            boolean isDone = false;
            boolean reconnected = false;
            do {
                try {
                    result = action.run(_channel);
                    isDone = true;
                } catch (IOException e) {
                    // For example, a publish fails with IOException, the channel is reconnected,
                    // and the publish fails again with IOException: this second failure throws.
                    // Had it been AlreadyClosedException instead, the loop would reconnect again.
                    if (reconnected)
                        throw new MessagingException(e, methodName);
                    _log.warn("IOException: %s. No panic, we'll try to reconnect.", e.getMessage());
                } catch (AlreadyClosedException e) {
                    _log.warn("Connection was closed. No panic, we'll try to reconnect.");
                }

                if (!isDone) {
                    // Gets a channel on the factory's shared connection. A new connection is
                    // opened only when that one is closed.
                    _channel = _channelFactory.reconnect();
                    reconnected = true;
                }

            } while (!isDone);
            return result;
        }
    }

    @Override
    public void reconnect() throws MessagingException {
        // Holding the lock keeps any running execute from picking up the null channel that dispose
        // leaves behind.
        synchronized (_executeLock) {
            dispose();
            _channel = _channelFactory.reconnect();
        }
    }

    @Override
    public void dispose() {
        // Errors from close are ignored and the field is cleared, so a second dispose does
        // nothing.
        if (_channel != null) {
            try {
                _channel.close();
            }catch (Exception ignored){}
            _channel = null;
        }
    }
}
