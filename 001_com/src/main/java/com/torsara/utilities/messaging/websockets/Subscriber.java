/*
 * Ties a message consumer to a channel for the subscriber's lifetime: the constructor adds the
 * consumer to the channel immediately, and close removes it again and drops the channel reference.
 */
package com.torsara.utilities.messaging.websockets;

import com.torsara.common.logging.ILog;
import com.torsara.utilities.messaging.IChannel;
import com.torsara.utilities.messaging.IMessageConsumer;
import com.torsara.utilities.messaging.ISubscriber;

public class Subscriber implements ISubscriber {

    private final IMessageConsumer _consumer;
    private final ILog _log;
    private IChannel _channel;

    public Subscriber(final IChannel channel, final IMessageConsumer consumer, final ILog log) {
        _channel = channel;
        _consumer = consumer;
        _log = log.getSubLog("Channel");

        _channel.addConsumer(consumer);
    }

    @Override
    public void close() {
        _log.info("Closing subscriber.");

        // Clearing the channel after removal makes any later close only log, without removing the
        // consumer a second time.
        if (_channel != null) {
            _channel.removeConsumer(_consumer);
            _channel = null;
        }
    }
}
