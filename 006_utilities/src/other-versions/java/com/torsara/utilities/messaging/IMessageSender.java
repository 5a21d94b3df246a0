/*
 * Sends Message objects after being started with a token; start reports success.
 */
package com.torsara.utilities.messaging;

import com.torsara.utilities.messaging.sender.Message;

public interface IMessageSender {

    boolean start(String token);

    void send(Message message);
}
