/*
 * A unit of work run against one broker channel, returning any result type.
 */
package com.torsara.utilities.messaging;

import com.rabbitmq.client.Channel;

import java.io.IOException;

public interface IExecutable {
    <T> T run(Channel channel) throws IOException;
}
