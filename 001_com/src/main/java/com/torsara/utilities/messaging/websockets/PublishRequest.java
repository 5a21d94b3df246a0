/*
 * Carries a publish action: the routing key, exchange and message text, serialized as RoutingKey,
 * Exchange and Message. A null correlation id makes Request generate a random one, so the reply
 * can still be matched to this request.
 */
package com.torsara.utilities.messaging.websockets;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request to send a message.
 */
public class PublishRequest extends Request
{
    private final String _routingKey;
    private final String _exchange;
    private final String _message;
    
    public PublishRequest(String routingKey, String exchange, String message, String correlationId)
    {
        super("Publish", correlationId);
        _routingKey = routingKey;
        _exchange = exchange;
        _message = message;
    }

    @JsonProperty("RoutingKey")
    public String getRoutingKey()
    {
        return _routingKey;
    }

    @JsonProperty("Exchange")
    public String getExchange()
    {
        return _exchange;
    }

    @JsonProperty("Message")
    public String getMessage()
    {
        return _message;
    }
}
