/*
 * A unit of work run against a RabbitMQ Channel that returns any result.
 */
package com.torsara.utilities.messaging;

import com.rabbitmq.client.Channel;

import java.io.IOException;

public interface IExecutable {
    Object run(Channel channel) throws IOException;
}
