/*
 * Publishes through the shared Channel. publish sends with retry, so a failed send reconnects and
 * repeats until it goes through, and then waits up to 30 seconds for the reply. setToken changes
 * the factory's token, which every later request on that factory uses.
 */
package com.torsara.utilities.messaging.websockets;

import com.torsara.utilities.messaging.IPublisher;

public class Publisher implements IPublisher
{
    private final Channel _channel;
    
    public Publisher(Channel channel)
    {
        _channel = channel;
    }
    
    @Override
    public void setToken(String token)
    {
        _channel.getChannelFactory().setToken(token);
    }

    @Override
    public void publish(String routingKey, String exchange, String message)
    {
        publish(routingKey, exchange, message, null);
    }

    @Override
    public void publish(String routingKey, String exchange, String message, String correlationId)
    {
        _channel.sendAndWaitForReply(new PublishRequest(routingKey, exchange, message, correlationId), true);
    }
}
