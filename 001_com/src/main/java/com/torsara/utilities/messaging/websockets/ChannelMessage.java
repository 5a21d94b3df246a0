/*
 * Holds one routed message from the websocket service: its routing key, the decoded body bytes and
 * an optional correlation id. getTag always returns 0, and getBodySize returns 0 for a null body.
 * The body array is stored and returned as it is, without copying.
 */
package com.torsara.utilities.messaging.websockets;

import com.torsara.utilities.messaging.IMessage;

/**
 * Represents a message that is received from Websocket service.
 */
public class ChannelMessage implements IMessage
{
    private final String _routingKey;
    private final byte[] _body;
    private final String _correlationId;

    public ChannelMessage(String routingKey, byte[] body, String correlationId)
    {
        _routingKey = routingKey;
        _body = body;
        _correlationId = correlationId;
    }
    
    @Override
    public long getTag()
    {
        return 0;
    }
    
    @Override
    public String getRoutingKey()
    {
        return _routingKey;
    }

    @Override
    public String getCorrelationId()
    {
        return _correlationId;
    }

    @Override
    public long getBodySize()
    {
        return _body != null ? _body.length : 0;
    }

    @Override
    public byte[] getBody()
    {
        return _body;
    }

}
