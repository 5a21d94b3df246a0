/*
 * Describes a queue by name and remembers each exchange and routing key it was bound to, so
 * recreate can declare the queue again on a new channel and replay every binding. Declaration asks
 * for a non-durable, auto-deleting queue, following IChannel's parameter order. Bindings live in a
 * HashSet keyed by exchange and routing key, so binding the same pair twice is recorded once.
 */
package com.torsara.utilities.messaging;

import java.util.HashSet;
import java.util.Set;

public class MessageQueue implements IMessageQueue {
    private final String _name;
    private final Set<Binding> _routingKeys;

    public MessageQueue(String name) {
        _name = name;
        _routingKeys = new HashSet<Binding>();
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void declare(IChannel channel) throws MessagingException {
        channel.declareQueue(_name, false, true);
    }

    @Override
    public void bind(IChannel channel, String exchange, String routingKey) throws MessagingException {
        // The binding is recorded before the channel call, so it stays recorded even if that call
        // throws, and recreate will bind it again.
        _routingKeys.add(new Binding(routingKey, exchange));
        channel.bindQueue(_name, exchange, routingKey);
    }

    @Override
    public void unbind(IChannel channel, String exchange, String routingKey) throws MessagingException {
        _routingKeys.remove(new Binding(routingKey, exchange));
        channel.unbindQueue(_name, exchange, routingKey);
    }

    @Override
    public void recreate(IChannel channel) throws MessagingException {
        declare(channel);

        // Each bind here re-adds a binding already in the set, which leaves the HashSet
        // structurally unchanged, so iterating it at the same time does not fail.
        for (Binding routingKey : _routingKeys)
            bind(channel, routingKey.getExchangeName(), routingKey.getRoutingKey());
    }

    private class Binding {
        private final String _routingKey;
        private final String _exchangeName;

        public Binding(String routingKey, String exchangeName) {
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
            if (!Binding.class.isAssignableFrom(other.getClass()))
                return false;

            Binding otherBinding = (Binding) other;
            return this.getKey().equals(otherBinding.getKey());
        }

        /**
         * Exchange "ex" with routing key "a.b" gives the key "ex\a.b"; equals and hashCode both
         * rely on it.
         */
        private String getKey() {
            return String.format("%s\\%s", _exchangeName, _routingKey);
        }

        @Override
        public int hashCode() {
            return this.getKey().hashCode();
        }
    }
}
