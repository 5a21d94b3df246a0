/*
 * The base of every request sent to the service: an action, a correlation id and a token,
 * serialized as Action, CorrelationId and Token. The correlation id is fixed at construction,
 * generated as a random UUID when none is given. Channel uses it as the key that matches the reply
 * to its waiter.
 */
package com.torsara.utilities.messaging.websockets;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * Base class for any request sent to the messaging service.
 */
public class Request
{
    private final String _action;
    private final String _correlationId;
    private String _token;
    
    public Request(String action)
    {
        this(action, null);
    }
    
    public Request(String action, String correlationId)
    {
        _action = action;
        _correlationId = correlationId != null ? correlationId : UUID.randomUUID().toString();
    }

    @JsonProperty("Token")
    public String getToken()
    {
        return _token;
    }

    /**
     * Channel.sendAndWaitForReply sets this from the factory's current token just before the
     * request is serialized.
     */
    public void setToken(String token)
    {
        _token = token;
    }

    @JsonProperty("Action")
    public String getAction()
    {
        return _action;
    }

    @JsonProperty("CorrelationId")
    public String getCorrelationId()
    {
        return _correlationId;
    }
}
