package com.torsara.utilities.messaging;

/**
 * Represents a message received from a queue.
 */
public interface IMessage
{
    /**
     * Gets the tag of the envelope holding the message.
     */
    long getTag();

    /**
     * Gets the key the message was routed with.
     */
    String getRoutingKey();

    /**
     * Gets the correlation ID associated with the message.
     */
    String getCorrelationId();

    /**
     * Gets the total size of the message body in bytes.
     */
    long getBodySize();

    /**
     * A buffer containing the message body.
     */
    byte[] getBody();
}
