/*
 * Pulls queued messages one at a time; getNext can be interrupted while waiting, and dispose
 * releases the subscription.
 */
package com.torsara.utilities.messaging;

public interface IQueueSubscription {
    IMessage getNext() throws InterruptedException, MessagingException;
    void dispose();
}
