/*
 * Holds a queue's name, its auto-delete flag and the exchange/routing-key bindings made through
 * it, so the queue can be rebuilt on a channel later. bind and unbind update the remembered set
 * before calling the channel. recreate redeclares the queue and replays the remembered bindings.
 * Queues are always declared non-durable, and auto-delete defaults to true.
 */
package com.torsara.utilities.messaging.rabbit;

import com.torsara.utilities.messaging.MessagingException;

import java.util.HashSet;
import java.util.Set;

public class MessageQueue {

    private final String _name;
    private final Boolean _isAutoDelete;
    /**
     * Remembered bindings, deduplicated by exchange and routing key; replayed by recreate.
     */
    private final Set<Binding> _routingKeys;

    public MessageQueue(String name) {
        this(name, true);
    }

    public MessageQueue(String name, Boolean isAutoDelete) {
        _name = name;
        _isAutoDelete = isAutoDelete;
        _routingKeys = new HashSet<Binding>();
    }

    public String getName() {
        return _name;
    }

    public void declare(RabbitChannel channel) throws MessagingException {
        channel.declareQueue(_name, false, _isAutoDelete);
    }

    public boolean bind(RabbitChannel channel, String exchangeName, String routingKey) throws MessagingException {
        // Recorded before the channel call, so the binding is remembered even if the channel call
        // throws or returns false.
        _routingKeys.add(new Binding(routingKey, exchangeName));
        return channel.bindQueue(_name, exchangeName, routingKey);
    }

    public void unbind(RabbitChannel channel, String exchangeName, String routingKey) throws MessagingException {
        _routingKeys.remove(new Binding(routingKey, exchangeName));
        channel.unbindQueue(_name, exchangeName, routingKey);
    }

    public void recreate(RabbitChannel channel) throws MessagingException {
        boolean success;
        // Repeats declare-then-bind until every binding succeeds; a false from the channel (queue
        // not found) triggers another declare, while an exception ends the loop and propagates.
        do {
            declare(channel);
            success = bindRoutingKeys(channel, _routingKeys);
        }
        while(!success);
    }

    private boolean bindRoutingKeys(RabbitChannel channel, Iterable<Binding> routingKeys) throws MessagingException {
        for(Binding routingKey : routingKeys) {
            // bind re-adds the binding, which leaves the set unchanged because an equal element is
            // already present; the loop stops at the first binding that reports failure.
            boolean success = bind(channel, routingKey.getExchangeName(), routingKey.getRoutingKey());
            if (!success) {
                return false;
            }
        }

        return true;
    }

    /**
     * Equality and hash both come from one string key, so two Binding objects with the same
     * exchange and routing key count as one entry in the set.
     */
    private class Binding {

        private final String _routingKey;
        private final String _exchangeName;

        private Binding(String routingKey, String exchangeName) {
            _routingKey = routingKey;
            _exchangeName = exchangeName;
        }

        public String getRoutingKey() {
            return _routingKey;
        }

        public String getExchangeName() {
            return _exchangeName;
        }

        @Override
        public boolean equals(Object other) {
            if (!Binding.class.isAssignableFrom(other.getClass())) {
                return false;
            }

            Binding otherBinding = (Binding)other;
            return this.getKey().equals(otherBinding.getKey());
        }

        private String getKey() {
            // The Java literal is a single backslash, so exchange "ex" and routing key "a.b" give
            // the key "ex\a.b".
            return String.format("%s\\%s", _exchangeName, _routingKey);
        }

        @Override
        public int hashCode() {
            return this.getKey().hashCode();
        }
    }
}
