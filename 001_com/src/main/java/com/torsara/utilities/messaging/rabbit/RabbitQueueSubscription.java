/*
 * Hands out the messages of one queue one at a time over a RabbitChannel, and rebuilds the
 * consumer after the channel fails. getNext blocks on the consumer while holding _executeLock, so
 * only one caller reads at a time. On a closed channel, a cancelled consumer or a shutdown signal,
 * it reconnects the channel, recreates the queue and subscribes again, looping until a delivery
 * arrives. dispose marks the subscription and disposes the channel, so a waiting getNext ends with
 * MessagingException instead of reconnecting.
 */
package com.torsara.utilities.messaging.rabbit;

import com.torsara.common.logging.ILog;
import com.torsara.utilities.messaging.IMessage;
import com.torsara.utilities.messaging.MessagingException;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownSignalException;

/**
 * Allows to subscribe for all the messages in the queue.
 */
public class RabbitQueueSubscription
{
    private final RabbitChannel _channel;
    private final MessageQueue _queue;
    private final ILog _log;
    private final Object _executeLock;

    /**
     * Null until the first getNext, and set back to null before each reconnect so that
     * ensureSubscription builds a fresh consumer on the new channel.
     */
    private QueueingConsumer _consumer;
    /**
     * volatile because dispose writes it under a different monitor from the lock that getNext
     * holds when it reads it.
     */
    private volatile boolean _isDisposed;
    
    public RabbitQueueSubscription(RabbitChannel channel, MessageQueue queue, ILog log)
    {
        _channel = channel;
        _queue = queue;
        _log = log.getSubLog(this);
        _executeLock = new Object();
    }

    public RabbitChannel getChannel()
    {
        return _channel;
    }

    /**
     * Blocks until a message arrives. InterruptedException from nextDelivery is not caught here,
     * so it propagates to the caller.
     */
    public IMessage getNext() throws InterruptedException, MessagingException
    {
        RabbitDelivery delivery = null;
        synchronized (_executeLock)
        {
            ensureSubscription();
            do
            {
                try
                {
                    delivery = new RabbitDelivery(_consumer.nextDelivery());
                }
                catch (AlreadyClosedException ignore)
                {
                    _log.warn("AlreadyClosedException. No panic, we'll try to connect again.");
                }
                catch (ConsumerCancelledException e)
                {
                    _log.warn("ConsumerCancelledException: %s. No panic, we'll try to connect again.", e.getMessage());
                }
                catch (ShutdownSignalException e)
                {
                    _log.warn("ShutdownSignalException: %s. No panic, we'll try to connect again.", e.getMessage());
                }
    
                // delivery is still null only when one of the three exceptions was caught. The
                // recovery order matters: first the channel, then the queue on that channel, then
                // a consumer on that queue.
                if (delivery == null)
                {
                    if (_isDisposed)
                        throw new MessagingException("The subscription to '%s' was disposed.", _queue.getName());
                    _consumer = null;
                    _channel.reconnect();
                    _queue.recreate(_channel);
                    ensureSubscription();
                }
            } while (delivery == null);
        }
        return delivery;
    }
    
    private void ensureSubscription() throws MessagingException
    {
        if (_consumer == null)
            _consumer = _channel.createQueueSubscription(_queue.getName());
    }
    
    public void dispose()
    {
        // not _executeLock: getNext holds it while it waits, and closing the channel ends that wait
        synchronized (this)
        {
            if (!_isDisposed)
            {
                // set first: a getNext that the closing channel wakes must see it
                _isDisposed = true;
                _channel.dispose();
            }
        }
    }
}
