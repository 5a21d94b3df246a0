/*
 * Exposes a RabbitMQ QueueingConsumer delivery as an IMessage. The tag and routing key come from
 * the delivery's envelope.
 */
package com.torsara.utilities.rabbit;

import com.torsara.utilities.messaging.IMessage;
import com.rabbitmq.client.QueueingConsumer;

public class RabbitDelivery implements IMessage {
    private final QueueingConsumer.Delivery _delivery;

    public RabbitDelivery(QueueingConsumer.Delivery delivery) {
        _delivery = delivery;
    }

    @Override
    public long getTag() {
        return _delivery.getEnvelope().getDeliveryTag();
    }

    @Override
    public String getRoutingKey() {
        return _delivery.getEnvelope().getRoutingKey();
    }

    @Override
    public long getBodySize() {
        // The size comes from the message properties header, not from the length of getBody().
        return _delivery.getProperties().getBodySize();
    }

    @Override
    public byte[] getBody() {
        return _delivery.getBody();
    }
}
