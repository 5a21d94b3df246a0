/*
 * Callback that receives each message delivered to a subscribed consumer.
 */
package com.torsara.utilities.messaging;

public interface IMessageConsumer {
    void onMessage(IMessage message);
}
