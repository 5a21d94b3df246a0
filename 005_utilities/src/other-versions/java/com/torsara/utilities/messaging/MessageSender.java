/*
 * Sends messages asynchronously. send serializes an object to JSON with the ObjectMapper, or takes
 * a string, and puts it on an unbounded queue. One background thread, started by start, takes each
 * entry in order, publishes it as UTF-8 bytes on a channel created on first use, and then updates
 * the sent-bytes and sent-messages metrics. stop interrupts that thread and waits for it to exit,
 * and dispose stops it and then disposes the channel. Messages sent while stopped stay queued
 * until start is called, and the queue length is reported as the MessagesPending metric.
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

public class MessageSender implements IMessageSender {
    // constructor dependencies
    private final IChannelFactory _channelFactory;
    private final ObjectMapper _objectMapper;
    private final IMetricProvider _metricProvider;
    private final ILog _log;

    // pending call variables
    private final BlockingQueue<SendArgs> _pending;

    // locking objects
    private final Object _startLock;
    /**
     * _startLock guards _sendThread and _stoppedLatch, while this lock guards _channel.
     */
    private final Object _publishLock;

    // transient start/stop variables
    private IChannel _channel;
    private Thread _sendThread;
    private CountDownLatch _stoppedLatch;

    public MessageSender(IChannelFactory channelFactory, ObjectMapper objectMapper, IMetricProvider metricProvider, ILog log) {
        _channelFactory = channelFactory;
        _objectMapper = objectMapper;
        _metricProvider = metricProvider;
        _log = log.getSubLog(this);
        _pending = new LinkedBlockingQueue<SendArgs>();
        _startLock = new Object();
        _publishLock = new Object();

        // Registers the pending-count gauge with the metric provider once, at construction.
        _metricProvider.addValueMetricProvider(new ValueMetricProvider());
    }

    @Override
    public void start() {
        synchronized (_startLock) {
            if(!this.isStarted()) {
                // A fresh latch is made on each start, because a latch can only be released once.
                _stoppedLatch = new CountDownLatch(1);

                _sendThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MessageSender.this.sendThread();
                    }
                });

                _sendThread.start();
            }
        }
    }

    private boolean isStarted() {
        // Started means a send thread reference is held; it is cleared by stop after the thread
        // exits, or by the thread itself.
        return _sendThread != null;
    }

    @Override
    public void stop() {
        synchronized (_startLock) {
            if(!isStarted())
                return;

            try {
                // asynchronously stop and wait to release lock
                _sendThread.interrupt();
                // If this wait is interrupted, the warning is logged and _sendThread is left set;
                // the exiting thread clears it later in setToStopped.
                _stoppedLatch.await();
                _sendThread = null;
            } catch (Exception exception) {
                _log.warn("[Method: stop] %s", exception.getMessage());
            }
        }
    }

    @Override
    public void send(Object payload, String exchange, String routingKey) {
        String message = this.toString(payload);
        // A payload that fails to serialize is logged and dropped.
        if(message == null)
            return;

        this.send(message, exchange, routingKey);
    }

    @Override
    public void send(String message, String exchangeName, String routingKey) {
        SendArgs args = new SendArgs(message, exchangeName, routingKey);
        _log.verbose("Enqueuing message (Id: %s, Message: %s).", args.getId(), args.getMessage());

        synchronized (_pending) {
            this.addToPending(args);
        }
    }

    private String toString(Object payload) {
        try {
            return _objectMapper.writeValueAsString(payload);
        } catch (JsonProcessingException exception) {
            _log.exception(exception, "toString");
            return null;
        }
    }

    private void addToPending(SendArgs args) {
        try {
            _pending.put(args);
        } catch (InterruptedException exception) {
            // never blocks, but put refuses a thread whose interrupt flag is set
            Thread.currentThread().interrupt();
            // offer does not check the interrupt flag, and this queue's capacity is
            // Integer.MAX_VALUE, so it accepts the entry.
            _pending.offer(args);
        }
    }

    private void sendThread() {
        SendArgs next;
        while (true) {
            try {
                // take also throws when the interrupt flag is already set, so an interrupt that
                // lands during a publish ends the loop at the next take.
                next = _pending.take();
            } catch (InterruptedException exception) {
                _log.info("Send thread was interrupted.");
                this.setToStopped();
                return; // terminate the thread
            }

            try {
                String message = next.getMessage();

                this.publish(message, next.getExchange(), next.getRoutingKey());
                this.incrementBytes(message);
                this.incrementSuccessfulMessages();
            } catch (Exception exception) {
                // A failed message is logged and posted as a FailedMessage metric with its id,
                // then dropped, and the loop moves on to the next entry.
                _log.exception(exception, String.format("publish(%s)", next.getId()));
                _metricProvider.post(MetricCategory.Messaging, "FailedMessage", String.format("[MessageId: %s] %s", next.getId(), exception.getMessage()));
            }
        }
    }

    private void setToStopped() {
        // released before taking the lock, since stop() holds it while waiting for this latch
        _stoppedLatch.countDown();

        synchronized (_startLock) {
            // The identity check stops this exiting thread from clearing a thread started by a
            // later start.
            if (_sendThread == Thread.currentThread())
                _sendThread = null;
        }
    }

    private void connect() throws MessagingException {
        synchronized (_publishLock) {
            // The channel is created once and reused; if creation throws, it stays null and the
            // next publish tries again.
            if (_channel == null)
                _channel = _channelFactory.createChannel();
        }
    }

    private void publish(String message, String exchangeName, String routingKey) throws MessagingException {
        synchronized (_publishLock) {
            // connect re-enters _publishLock, which Java monitors allow, so the channel cannot be
            // disposed between its creation and this publish.
            connect();
            _channel.publish(exchangeName, routingKey, message.getBytes(StandardCharsets.UTF_8));
            _log.verbose("[Method: publish] %s", message);
        }
    }

    private void incrementBytes(String messageString) {
        try {
            // Counts UTF-8 bytes, not characters, so "héllo" adds 6.
            int byteCount = messageString.getBytes("UTF-8").length;
            _metricProvider.increment(MetricCategory.Messaging, "TotalBytesSent", byteCount);
        } catch (UnsupportedEncodingException exception) {
            _log.exception(exception, "incrementBytes");
        }
    }

    private void incrementSuccessfulMessages() {
        _metricProvider.increment(MetricCategory.Messaging, "TotalMessagesSent");
    }

    @Override
    public void dispose() {
        // Stopping first lets the send thread finish its current publish and exit before the
        // channel is disposed; a later start creates a new channel on demand.
        this.stop();

        synchronized (_publishLock) {
            if(_channel != null) {
                _channel.dispose();
                _channel = null;
            }
        }
    }

    private class SendArgs {
        private final String _id;
        private final String _message;
        private final String _exchange;
        private final String _routingKey;

        public SendArgs(String message, String exchange, String routingKey) {
            // The random id links the enqueue log line to any failure log and metric for the same
            // message.
            _id = UUID.randomUUID().toString();
            _message = message;
            _exchange = exchange;
            _routingKey = routingKey;
        }

        public String getId() {
            return _id;
        }

        public String getMessage() {
            return _message;
        }

        public String getExchange() {
            return _exchange;
        }

        public String getRoutingKey() {
            return _routingKey;
        }
    }

    private class ValueMetricProvider implements IValueMetricProvider {
        @Override
        public List<ValueMetric> getValues() {
            List<ValueMetric> metrics = new ArrayList<ValueMetric>();
            // The size is read on each call, so the metric shows the queue length at the time it
            // is collected.
            metrics.add(new ValueMetric(MetricCategory.Messaging, "MessagesPending", _pending.size()));

            return metrics;
        }
    }
}
