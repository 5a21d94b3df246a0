/*
 * Read-only settings for reaching an exchange: name, host, credentials, port, heartbeat, timeout
 * and SSL.
 */
package com.torsara.utilities.messaging;

public interface IExchangeConfig {
    String getName();
    String getHost();
    String getUserName();
    String getPassword();
    int getPort();
    int getHeartbeat();
    int getTimeout();
    boolean useSsl();
}
