/*
 * Queues outgoing messages and publishes them from one background thread, so callers do not wait
 * on the broker. Object messages are first turned into JSON with the ObjectMapper. Every message
 * is wrapped with a random id and put on an unbounded queue. start creates the thread, which takes
 * the entries in order and publishes each one as UTF-8 through a channel created on first use,
 * then updates the sent-message and byte counters. A failed publish is logged and posted as a
 * FailedMessage event, and that entry is dropped. stop interrupts the thread and waits for it to
 * exit; dispose also releases the channel.
 */
package com.torsara.utilities.messaging;

import com.torsara.common.logging.ILog;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.IValueMetricProvider;
import com.torsara.utilities.metric.MetricCategory;
import com.torsara.utilities.metric.ValueMetric;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Default implementation for a message sender.
 */
public class MessageSender implements IMessageSender
{
    private final IChannelFactory                _channelFactory;
    private final ObjectMapper                   _objectMapper;
    private final IMetricProvider                _metricProvider;
    private final ILog                           _log;
    /**
     * The queue is unbounded, so put never waits for space. Entries sent before start stay here
     * until the thread runs.
     */
    private final BlockingQueue<SendArgs>        _pending;
    /**
     * _startLock guards _sendThread and _stoppedLatch across start and stop; _publishLock guards
     * _channel between publish and dispose.
     */
    private final Object                         _startLock;
    private final Object                         _publishLock;

    private IChannel             _channel;
    private Thread               _sendThread;
    private CountDownLatch       _stoppedLatch;

    public MessageSender(IChannelFactory channelFactory, ObjectMapper objectMapper, IMetricProvider metricProvider, ILog log)
    {
        this._channelFactory               = channelFactory;
        this._objectMapper                 = objectMapper;
        this._metricProvider               = metricProvider;
        this._log                          = log.getSubLog(this);
        this._pending                      = new LinkedBlockingQueue<>();
        this._startLock                    = new Object();
        this._publishLock                  = new Object();

        // Registers a provider that reports the current length of the pending queue as the
        // MessagesPending value metric.
        this._metricProvider.addValueMetricProvider(new ValueMetricProvider());
    }

    @Override
    public void start()
    {
        synchronized (this._startLock)
        {
            // Calling start again while a thread exists does nothing, since isStarted only checks
            // whether _sendThread is set.
            if (this.isStarted()) return;

            // A new latch is made on each start, so stop waits for the thread it interrupted and
            // not for an earlier one.
            this._stoppedLatch = new CountDownLatch(1);
            this._sendThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                        MessageSender.this.sendThread();
                }
            });

            this._sendThread.start();
        }
    }

    private boolean isStarted()
    {
        return this._sendThread != null;
    }

    @Override
    public void stop()
    {
        synchronized (this._startLock)
        {
            if (!this.isStarted()) return;

            try
            {
                // The interrupt makes the waiting take throw, after which the send thread counts
                // down the latch and returns.
                this._sendThread.interrupt();
                this._stoppedLatch.await();
                // The field is cleared only after the thread has signalled, so a later start can
                // create a fresh thread.
                this._sendThread = null;
            }
            catch (Exception e)
            {
                this._log.warn("[Method: stop] %s", e.getMessage());
            }
        }
    }

    @Override
    public void send(Object message, String exchangeName, String routingKey)
    {
        this.send(message, exchangeName, routingKey, null);
    }

    @Override
    public void send(Object message, String exchangeName, String routingKey, String correlationId)
    {
        final String messageString = this.toString(message);
        // If JSON conversion failed, the message is dropped here and the failure is only logged.
        if (messageString == null) return;

        this.send(messageString, exchangeName, routingKey, correlationId);
    }

    @Override
    public void send(String message, String exchangeName, String routingKey)
    {
        this.send(message, exchangeName, routingKey, null);
    }

    @Override
    public void send(String message, String exchangeName, String routingKey, String correlationId)
    {
        // The id is a random UUID that ties the log lines and any failure event to this one
        // message.
        final SendArgs args = new SendArgs(message, exchangeName, routingKey, correlationId);
        this._log.verbose("Enqueuing message (Id: %s, Message: %s).", args.getId(), args.getMessage());

        synchronized (this._pending)
        {
            this.addToPending(args);
        }
    }

    private String toString(Object message)
    {
        try
        {
            return this._objectMapper.writeValueAsString(message);
        }
        catch (JsonProcessingException e)
        {
            this._log.exception(e, "toString");
            return null;
        }
    }

    private void addToPending(final SendArgs args)
    {
        try
        {
            this._pending.put(args);
        }
        catch (InterruptedException ignored)
        {
            // never blocks, but put refuses a thread whose interrupt flag is set: keep the flag and the message
            Thread.currentThread().interrupt();
            this._pending.offer(args);
        }
    }

    private void sendThread()
    {
        while (true)
        {
            final SendArgs next;

            try
            {
                // Blocks until an entry arrives, so messages are published one at a time, in queue
                // order.
                next = this._pending.take();
            }
            catch (InterruptedException e)
            {
                // We've been stopped.
                this._log.info("Send thread was interrupted.");
                this.setToStopped();
                return;
            }

            try
            {
                final String message = next.getMessage();
                // Metrics are updated only after publish returns without throwing, so a failed
                // message counts toward neither bytes sent nor messages sent.
                this.publish(message, next.getExchange(), next.getRoutingKey(), next.getCorrelationId());
                this.incrementBytes(message);
                this.incrementSuccessfulMessages();
            }
            catch (Exception e)
            {
                this._log.exception(e, String.format("publish(%s)", next.getId()));
                // The entry is not requeued; instead, the error text is posted as an event metric
                // tagged with the message id.
                this._metricProvider.post(MetricCategory.Messaging, "FailedMessage", String.format("[MessageId: %s] %s", next.getId(), e.getMessage()));
            }
        }
    }

    private void setToStopped()
    {
        // stop() holds _startLock while waiting on this latch, so it must not be taken here.
        this._stoppedLatch.countDown();
    }

    private void connect() throws MessagingException
    {
        synchronized (this._publishLock)
        {
            // Creates the channel once and then reuses it; dispose sets it back to null, so the
            // next publish would create a new one. Java monitors are reentrant, so publish can
            // call this while it already holds _publishLock.
            if (this._channel == null) {
                this._channel = this._channelFactory.createChannel();
            }
        }
    }

    private void publish(String message, String exchangeName, String routingKey, String correlationId) throws MessagingException
    {
        synchronized (this._publishLock)
        {
            this.connect();
            // The message is encoded as UTF-8 here, the same encoding whose length incrementBytes
            // counts.
            this._channel.publish(exchangeName, routingKey, message.getBytes(StandardCharsets.UTF_8), correlationId);
            this._log.verbose("[Method: publish] %s", message);
        }
    }

    private void incrementBytes(String messageString)
    {
        try
        {
            // Counts encoded bytes, not characters: for example, the string "é" is one character
            // but adds 2.
            int byteCount = messageString.getBytes("UTF-8").length;
            this._metricProvider.increment(MetricCategory.Messaging, "TotalBytesSent", byteCount);
        }
        catch (UnsupportedEncodingException e)
        {
            this._log.exception(e, "incrementBytes");
        }
    }

    private void incrementSuccessfulMessages()
    {
        this._metricProvider.increment(MetricCategory.Messaging, "TotalMessagesSent");
    }

    @Override
    public void dispose()
    {
        // Stopping first waits for the send thread to exit before the channel is released.
        this.stop();

        synchronized (this._publishLock)
        {
            if (this._channel != null)
            {
                this._channel.dispose();
                this._channel = null;
            }
        }
    }

    /**
     * Holds one queued message and its routing details, with an id fixed at construction.
     */
    private class SendArgs
    {
        private final String _id;
        private final String _message;
        private final String _exchange;
        private final String _routingKey;
        private final String _correlationId;

        public SendArgs(String message, String exchange, String routingKey, String correlationId)
        {
            this._id            = UUID.randomUUID().toString();
            this._message       = message;
            this._exchange      = exchange;
            this._routingKey    = routingKey;
            this._correlationId = correlationId;
        }

        public String getId()
        {
            return this._id;
        }

        public String getMessage()
        {
            return this._message;
        }

        public String getExchange()
        {
            return this._exchange;
        }

        public String getRoutingKey()
        {
            return this._routingKey;
        }

        public String getCorrelationId()
        {
            return this._correlationId;
        }
    }

    private class ValueMetricProvider implements IValueMetricProvider
    {
        @Override
        public List<ValueMetric> getValues()
        {
            final List<ValueMetric> metrics = new ArrayList<>();

            // Reads the queue size at the moment the values are requested.
            metrics.add(new ValueMetric(MetricCategory.Messaging, "MessagesPending", MessageSender.this._pending.size()));

            return metrics;
        }
    }
}
