/*
 * Holds one outgoing message: a payload object plus the exchange name, routing key and optional
 * correlation id that MessageSender reads when it serializes and queues it; every field is fixed
 * at construction.
 */
package com.torsara.utilities.messaging.sender;

public class Message {
	private final Object _payload;
	private final String _exchangeName;
	private final String _routingKey;
	private final String _correlationId;

	public Message(Object payload, String exchangeName, String routingKey, String correlationId) {
		_payload = payload;
		_exchangeName = exchangeName;
		_routingKey = routingKey;
		_correlationId = correlationId;
	}

	/**
	 * Leaves the correlation id null, which MessageSender and RestPublisher pass along unchanged.
	 */
	public Message(Object payload, String exchangeName, String routingKey) {
		this(payload, exchangeName, routingKey, null);
	}

	/**
	 * @return the _payload
	 */
	public Object getPayload() {
		return _payload;
	}

	/**
	 * @return the _exchangeName
	 */
	public String getExchangeName() {
		return _exchangeName;
	}

	/**
	 * @return the _routingKey
	 */
	public String getRoutingKey() {
		return _routingKey;
	}

	/**
	 * @return the _correlationId
	 */
	public String getCorrelationId() {
		return _correlationId;
	}
}
