/*
 * Registers the app with the service. Its action is "Connect" for the first connection and
 * "Reconnect" otherwise, and it carries the app name as AppName. Its correlation id is always
 * generated.
 */
package com.torsara.utilities.messaging.websockets;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request to connect the app to the messaging service.
 */
public class ConnectRequest extends Request
{
    private final String _appName;
    
    public ConnectRequest(String appName, boolean initial)
    {
        super(initial ? "Connect" : "Reconnect");
        _appName = appName;
    }

    @JsonProperty("AppName")
    public String getAppName()
    {
        return _appName;
    }
}
