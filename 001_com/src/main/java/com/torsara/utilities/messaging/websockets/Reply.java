/*
 * A bean for a service response, with the JSON names IsSuccess, CorrelationId, ErrorMessage,
 * RoutingKey and Body; every getter has a matching setter.
 */
package com.torsara.utilities.messaging.websockets;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response from messaging service.
 */
public class Reply
{
    private boolean _isSuccess;
    private String _correlationId;
    private String _errorMessage;
    
    private String _routingKey;
    /**
     * Jackson maps a byte[] to and from a base64 JSON string.
     */
    private byte _body[];

    /**
     * The annotation fixes the JSON name as "IsSuccess" instead of the name Jackson would derive
     * from the getter.
     */
    @JsonProperty("IsSuccess")
    public boolean getIsSuccess()
    {
        return _isSuccess;
    }

    public void setIsSuccess(boolean isSuccess)
    {
        _isSuccess = isSuccess;
    }

    @JsonProperty("CorrelationId")
    public String getCorrelationId()
    {
        return _correlationId;
    }

    public void setCorrelationId(String correlationId)
    {
        _correlationId = correlationId;
    }

    @JsonProperty("ErrorMessage")
    public String getErrorMessage()
    {
        return _errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        _errorMessage = errorMessage;
    }

    @JsonProperty("RoutingKey")
    public String getRoutingKey()
    {
        return _routingKey;
    }

    public void setRoutingKey(String routingKey)
    {
        _routingKey = routingKey;
    }

    @JsonProperty("Body")
    public byte[] getBody()
    {
        return _body;
    }

    public void setBody(byte[] body)
    {
        _body = body;
    }
}
