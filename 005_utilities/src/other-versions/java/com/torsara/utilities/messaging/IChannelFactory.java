package com.torsara.utilities.messaging;

public interface IChannelFactory {
    IChannel createChannel() throws MessagingException;
    IQueueSubscription createSubscription(IMessageQueue queue, boolean autoAck) throws MessagingException;
}
