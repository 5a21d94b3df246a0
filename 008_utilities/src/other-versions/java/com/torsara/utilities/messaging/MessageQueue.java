/*
 * Describes a named queue and remembers each exchange and routing-key pair bound through it. After
 * a channel is lost, this lets the queue be declared again and its bindings replayed on another
 * channel. declare creates the queue as non-durable, using the chosen auto-delete flag. bind and
 * unbind update the local set of bindings before they call the channel.
 */
package com.torsara.utilities.messaging;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents a message queue.
 */
public class MessageQueue implements IMessageQueue
{
    private final String _name;
    private final Boolean _isAutoDelete;
    private final Set<Binding> _routingKeys;

    /**
     * A queue created from its name alone is auto-deleted.
     */
    public MessageQueue(String name) { this(name, true); }

    public MessageQueue(String name, Boolean isAutoDelete)
    {
        this._name = name;
        this._isAutoDelete = isAutoDelete;
        this._routingKeys = new HashSet<>();
    }

    @Override
    public String getName()
    {
        return this._name;
    }

    @Override
    public void declare(IChannel channel) throws MessagingException
    {
        channel.declareQueue(this._name, false, this._isAutoDelete);
    }

    @Override
    public void bind(IChannel channel, String exchange, String routingKey) throws MessagingException
    {
        // The binding is recorded before the channel call, so if that call throws, recreate will
        // still try it again later.
        this._routingKeys.add(new Binding(routingKey, exchange));
        channel.bindQueue(this._name, exchange, routingKey);
    }

    @Override
    public void unbind(IChannel channel, String exchange, String routingKey) throws MessagingException
    {
        this._routingKeys.remove(new Binding(routingKey, exchange));
        channel.unbindQueue(this._name, exchange, routingKey);
    }

    @Override
    public void recreate(IChannel channel) throws MessagingException
    {
        this.declare(channel);

        // Each bind here adds a binding equal to one already in the set, which leaves the set
        // unchanged.
        for (Binding routingKey : this._routingKeys)
        {
            this.bind(channel, routingKey.getExchangeName(), routingKey.getRoutingKey());
        }
    }

    /**
     * Equality and hashing both use the exchange name and routing key joined by a backslash, so
     * two bindings match only when both parts match.
     */
    private class Binding
    {
        private final String _routingKey;
        private final String _exchangeName;

        public Binding(String routingKey, String exchangeName)
        {
            this._routingKey = routingKey;
            this._exchangeName = exchangeName;
        }

        public String getRoutingKey() { return this._routingKey; }
        public String getExchangeName() { return this._exchangeName; }

        @Override
        public boolean equals(Object other)
        {
            if (!Binding.class.isAssignableFrom(other.getClass())) return false;

            final Binding otherBinding = (Binding) other;
            return this.getKey().equals(otherBinding.getKey());
        }

        private String getKey() { return String.format("%s\\%s", this._exchangeName, this._routingKey); }

        @Override
        public int hashCode() { return this.getKey().hashCode(); }
    }
}
