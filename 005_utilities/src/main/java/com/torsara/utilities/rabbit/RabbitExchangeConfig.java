/*
 * Holds the RabbitMQ connection settings offered through IExchangeConfig, read once from
 * AppSettings when the object is built. An existing instance never sees later changes to the
 * settings, and each getter returns its stored field.
 */
package com.torsara.utilities.rabbit;

import com.torsara.utilities.AppSettings;
import com.torsara.utilities.messaging.IExchangeConfig;

public class RabbitExchangeConfig implements IExchangeConfig {
    private final String _name;
    private final String _host;
    private final String _userName;
    private final String _password;
    private final int _port;
    private final int _heartbeat;
    private final int _timeout;
    /**
     * When true, RabbitChannelFactory sets up TLS on the connection through a default SSLContext.
     */
    private final boolean _useSsl;

    public RabbitExchangeConfig() {
        _name = AppSettings.getString("rabbit_exchange");
        _host = AppSettings.getString("rabbit_server");
        _userName = AppSettings.getString("rabbit_user");
        _password = AppSettings.getString("rabbit_password");
        _port = AppSettings.getInt("rabbit_port");
        // Heartbeat and timeout go unchanged to ConnectionFactory as its requested heartbeat and
        // its connection timeout.
        _heartbeat = AppSettings.getInt("rabbit_heartbeat");
        _timeout = AppSettings.getInt("rabbit_timeout");
        _useSsl = AppSettings.getBoolean("rabbit_ssl");
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getHost() {
        return _host;
    }

    @Override
    public String getUserName() {
        return _userName;
    }

    @Override
    public String getPassword() {
        return _password;
    }

    @Override
    public int getPort() {
        return _port;
    }

    @Override
    public int getHeartbeat() {
        return _heartbeat;
    }

    @Override
    public int getTimeout() {
        return _timeout;
    }

    @Override
    public boolean useSsl() {
        return _useSsl;
    }
}
