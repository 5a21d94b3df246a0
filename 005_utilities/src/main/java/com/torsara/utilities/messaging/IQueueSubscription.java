/*
 * A subscription tied to a channel; fetching the next message may be interrupted while it waits.
 */
package com.torsara.utilities.messaging;

public interface IQueueSubscription {
    IChannel getChannel();

    IMessage getNext() throws InterruptedException, MessagingException;
    void dispose();
}
