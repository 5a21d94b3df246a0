/*
 * Carries the four values RestPublisher serializes as the JSON body of a publish request. With no
 * setters, create is the only way to fill them.
 */
package com.torsara.utilities.messaging.sender;

public class SendMessageData {
	/**
	 * @return the exchange
	 */
	public String getExchange() {
		return _exchange;
	}

	public String getRoutingKey() {
		return _routingKey;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return _message;
	}

	/**
	 * @return the correlationId
	 */
	public String getCorrelationId() {
		return _correlationId;
	}

	private String _exchange;
	private String _routingKey;
	private String _message;
	private String _correlationId;

	/**
	 * Stores each argument as given without checks, so a null correlation id stays null in the
	 * body.
	 */
	public static SendMessageData create(String exchange, String routingKey, String message, String correlationId) {
		SendMessageData data = new SendMessageData();
		data._exchange = exchange;
		data._routingKey = routingKey;
		data._message = message;
		data._correlationId = correlationId;

		return data;
	}
}
