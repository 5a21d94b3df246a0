/*
 * Holds an access token, creates subscriptions and publishers, and reports connection state as
 * text.
 */
package com.torsara.utilities.messaging;

public interface IChannelFactory {
    void setToken(String token);
    String getToken();
    ISubscriber subscribe(IMessageConsumer consumer);
    IPublisher createPublisher();
    String getConnectionState();
}
