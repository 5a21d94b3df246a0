/*
 * Serializes payloads to JSON with Jackson and queues them. A single background thread takes them
 * in arrival order and publishes them through a publisher that is created from the channel factory
 * on first use. send only enqueues, so it does not wait on publishing. start creates the thread;
 * stop interrupts it and waits on a latch that the thread counts down on exit. Each publish
 * updates byte and message counters, a failed publish is logged and posted as a metric, and the
 * constructor registers a gauge for the number of pending messages.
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageSender implements IMessageSender {
    private final IChannelFactory _channelFactory;
    private final ObjectMapper _objectMapper;
    private final IMetricProvider _metricProvider;
    private final ILog _log;
    /**
     * Unbounded FIFO of messages waiting for the send thread. Its size is reported as the
     * MessagesPending metric.
     */
    private final BlockingQueue<SendArgs> _pending;
    /**
     * _startLock serializes start and stop, and _publishLock guards the lazily created _publisher.
     */
    private final Object _startLock;
    private final Object _publishLock;
    private IPublisher _publisher;
    /**
     * A non-null value means the sender is started. stop sets it back to null.
     */
    private Thread _sendThread;
    /**
     * A new latch is made on each start, and the send thread counts it down once when it leaves
     * its loop.
     */
    private CountDownLatch _stoppedLatch;

    public MessageSender(IChannelFactory channelFactory, ObjectMapper objectMapper, IMetricProvider metricProvider, ILog log) {
        _channelFactory = channelFactory;
        _objectMapper = objectMapper;
        _metricProvider = metricProvider;
        _log = log.getSubLog(this);

        _pending = new LinkedBlockingQueue<SendArgs>();
        _startLock = new Object();
        _publishLock = new Object();

        // The gauge reads _pending each time metrics are collected, so it shows the queue size at
        // that moment.
        _metricProvider.addValueMetricProvider(new ValueMetricProvider());
    }

    @Override
    public void start() {
        synchronized (_startLock) {
            // A second start while running does nothing. A start after stop makes a fresh thread
            // and latch.
            if (isStarted() == false) {
                _stoppedLatch = new CountDownLatch(1);
                _sendThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendThread();
                    }
                });

                _sendThread.start();
            }
        }
    }

    private boolean isStarted() {
        return _sendThread != null;
    }

    @Override
    public void stop() {
        synchronized (_startLock) {
            if (isStarted() == false) return;
            try {
                // If the thread is blocked in take, it returns at once. If it is publishing, the
                // interrupt flag stays set, so the next take throws and the loop exits after that
                // publish attempt.
                _sendThread.interrupt();
                // If this wait is itself interrupted, a warning is logged and _sendThread is still
                // cleared below.
                _stoppedLatch.await();
            } catch (Exception e) {
                _log.warn("[Method: stop] %s", e.getMessage());
            }
            _sendThread = null;
        }
    }

    @Override
    public void send(Object payload, String exchangeName, String routingKey) {
        send(payload, exchangeName, routingKey, null);
    }

    @Override
    public void send(Object payload, String exchangeName, String routingKey, String correlationId) {
        // A payload that Jackson cannot serialize is logged and dropped, and nothing is queued.
        String message = toString(payload);
        if (message == null) return;
        send(message, exchangeName, routingKey, correlationId);
    }

    @Override
    public void send(String message, String exchangeName, String routingKey) {
        send(message, exchangeName, routingKey, null);
    }

    @Override
    public void send(String message, String exchangeName, String routingKey, String correlationId) {
        // Each request gets a random UUID. The id appears only in logs and failure metrics and is
        // not passed to publish.
        SendArgs args = new SendArgs(message, exchangeName, routingKey, correlationId);
        _log.verbose("Enqueuing message (Id: %s, Message: %s).", args.getId(), args.getMessage());

        synchronized (_pending) {
            addToPending(args);
        }
    }

    private String toString(Object payload) {
        try {
            return _objectMapper.writeValueAsString(payload);
        } catch (JsonProcessingException e) {
            _log.exception(e, "toString");
            return null;
        }
    }

    private void addToPending(SendArgs args) {
        try { // the queue is unbounded, so put never blocks, but it refuses a thread whose interrupt flag is set
            _pending.put(args);
        } catch (InterruptedException ignored) {
            // The flag is restored so the caller still sees the interrupt. offer does not check
            // the flag, so the message is still queued.
            Thread.currentThread().interrupt();
            _pending.offer(args);
        }
    }

    private void sendThread() {
        while (true) {
            SendArgs args;

            try {
                // Blocks until a message is available, then takes them in the order they were
                // enqueued.
                args = _pending.take();
            } catch (InterruptedException e) {
                _log.info("Send thread was interrupted.");
                // This return is the loop's only exit, so messages still queued stay in _pending
                // after stop.
                setToStopped();
                return;
            }

            try {
                String message = args.getMessage();
                publish(message, args.getExchange(), args.getRoutingKey(), args.getCorrelationId());
                // Metrics update only after publish returns, so a failed message counts in neither
                // total.
                incrementBytes(message);
                incrementSuccessfulMessages();
            } catch (Exception e) {
                _log.exception(e, String.format("publish(%s)", args.getId()));
                _metricProvider.post(MetricCategory.Messaging, "FailedMessage", String.format("[MessageId: %s] %s", args.getId(), e.getMessage()));
            }
        }
    }

    // stop() waits on the latch while holding _startLock, so this must not take that lock
    private void setToStopped() {
        _stoppedLatch.countDown();
    }

    private void publish(String message, String exchangeName, String routingKey, String correlationId) throws MessagingException {
        synchronized (_publishLock) {
            // The publisher is created on the first publish and reused after that. If creation
            // throws, _publisher stays null and the next message tries again.
            if (_publisher == null) _publisher = _channelFactory.createPublisher();
            // IPublisher takes the routing key before the exchange, the reverse of this method's
            // parameter order.
            _publisher.publish(routingKey, exchangeName, message, correlationId);
            _log.verbose("[Method: publish] %s", message);
        }
    }

    private void incrementBytes(String messageString) {
        try {
            // Counts encoded bytes, not characters: the message "é" is one char but adds 2 to
            // TotalBytesSent.
            int byteCount = messageString.getBytes("UTF-8").length;
            _metricProvider.increment(MetricCategory.Messaging, "TotalBytesSent", byteCount);
        } catch (UnsupportedEncodingException e) {
            _log.exception(e, "incrementBytes");
        }
    }

    private void incrementSuccessfulMessages() {
        _metricProvider.increment(MetricCategory.Messaging, "TotalMessagesSent");
    }

    @Override
    public void dispose() {
        // Disposing only stops the send thread. Queued messages and the publisher are left as they
        // are.
        stop();
    }

    /**
     * Immutable record of one send request, holding what the send thread passes to publish.
     */
    private class SendArgs {
        private final String _id;
        private final String _message;
        private final String _exchange;
        private final String _routingKey;
        private final String _correlationId;

        public SendArgs(String message, String exchange, String routingKey, String correlationId) {
            _id = UUID.randomUUID().toString();
            _message = message;
            _exchange = exchange;
            _routingKey = routingKey;
            _correlationId = correlationId;
        }

        public String getId() { return _id; }
        public String getMessage() { return _message; }
        public String getExchange() { return _exchange; }
        public String getRoutingKey() { return _routingKey; }
        public String getCorrelationId() {return _correlationId; }
    }

    private class ValueMetricProvider implements IValueMetricProvider {
        @Override
        public List<ValueMetric> getValues() {
            List<ValueMetric> metrics = new ArrayList<ValueMetric>();
            metrics.add(new ValueMetric(MetricCategory.Messaging, "MessagesPending", _pending.size()));
            return metrics;
        }
    }
}
