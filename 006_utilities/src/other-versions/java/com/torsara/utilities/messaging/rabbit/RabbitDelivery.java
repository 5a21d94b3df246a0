/*
 * Adapts one consumer delivery to IMessage, reading each value straight from the delivery's
 * envelope and properties on every call and decoding the body as UTF-8 text.
 */
package com.torsara.utilities.messaging.rabbit;

import com.torsara.utilities.messaging.IMessage;
import com.rabbitmq.client.QueueingConsumer;

import java.io.UnsupportedEncodingException;

public class RabbitDelivery implements IMessage {

    private final QueueingConsumer.Delivery _delivery;

    public RabbitDelivery(QueueingConsumer.Delivery delivery) {
        _delivery = delivery;
    }

    @Override
    public String getTag() {
        // The numeric delivery tag as decimal text, e.g. 42 becomes "42".
        return Long.toString(_delivery.getEnvelope().getDeliveryTag());
    }

    @Override
    public String getRoutingKey() {
        return _delivery.getEnvelope().getRoutingKey();
    }

    @Override
    public String getCorrelationId() {
        return _delivery.getProperties().getCorrelationId();
    }

    @Override
    public long getBodySize() {
        // A byte count from the content header, which can exceed the decoded body's character
        // length when the text has multi-byte characters.
        return _delivery.getProperties().getBodySize();
    }

    @Override
    public String getBody() {
        String body = null;
        byte[] bodyAsBytes = _delivery.getBody();
        // A null body gives null rather than an empty string.
        if(bodyAsBytes != null) {

            body = RabbitDelivery.bytesToString(bodyAsBytes);
        }

        return body;    }


    private static String bytesToString(byte[] deliveryBody) {
        String json = null;
        try
        {
            // Java requires UTF-8 support, so the catch below is not expected to run; if it did,
            // null would be returned.
            json = new String(deliveryBody, "UTF8");
        }
        catch (UnsupportedEncodingException ignored) {
            // do nothing
        }

        return json;
    }


}
