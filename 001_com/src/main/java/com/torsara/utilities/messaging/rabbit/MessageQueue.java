/*
 * Describes a broker queue by its name and auto-delete flag. It records each exchange and
 * routing-key binding made through bind, so recreate can declare the queue again and replay every
 * recorded binding on another channel. unbind removes a binding from the record as well as from
 * the broker.
 */
package com.torsara.utilities.messaging.rabbit;

import com.torsara.utilities.messaging.MessagingException;

import java.util.HashSet;
import java.util.Set;

public class MessageQueue {
    private final String _name;
    private final Boolean _isAutoDelete;
    private final Set<Binding> _routingKeys;

    /**
     * A queue made with only a name is auto-delete.
     */
    public MessageQueue(String name) {
        this(name, true);
    }

    public MessageQueue(String name, Boolean isAutoDelete) {
        _name = name;
        _isAutoDelete = isAutoDelete;
        _routingKeys = new HashSet<Binding>();
    }

    public String getName() { return _name; }

    public void declare(RabbitChannel channel) throws MessagingException {
        // The queue is always declared non-durable. Only auto-delete is configurable.
        channel.declareQueue(_name, false, _isAutoDelete);
    }

    public void bind(RabbitChannel channel, String exchange, String routingKey) throws MessagingException {
        // The binding is recorded before the broker call, so one whose broker call fails is still
        // replayed by recreate.
        _routingKeys.add(new Binding(routingKey, exchange));
        channel.bindQueue(_name, exchange, routingKey);
    }

    public void unbind(RabbitChannel channel, String exchange, String routingKey) throws MessagingException {
        _routingKeys.remove(new Binding(routingKey, exchange));
        channel.unbindQueue(_name, exchange, routingKey);
    }

    public void recreate(RabbitChannel channel) throws MessagingException {
        declare(channel);

        // Calling bind while iterating is allowed here: adding a binding already in the HashSet
        // leaves the set unchanged and raises no ConcurrentModificationException.
        for (Binding routingKey : _routingKeys)
            bind(channel, routingKey.getExchangeName(), routingKey.getRoutingKey());
    }

    private class Binding  {
        private final String _routingKey;
        private final String _exchangeName;

        public Binding(String routingKey, String exchangeName) {
            _routingKey = routingKey;
            _exchangeName = exchangeName;
        }

        public String getRoutingKey() { return _routingKey; }
        public String getExchangeName() {
            return _exchangeName;
        }

        @Override
        public boolean equals(Object other) {
            if (Binding.class.isAssignableFrom(other.getClass()) == false) return false;
            Binding otherBinding = (Binding)other;
            return getKey().equals(otherBinding.getKey());
        }

        /**
         * Bindings are equal when both exchange and routing key match. For example, exchange "ex"
         * with key "a.b" gives the key ex\a.b.
         */
        private String getKey() {return String.format("%s\\%s", _exchangeName, _routingKey); }

        @Override
        public int hashCode() {
            return getKey().hashCode();
        }
    }
}
