/*
 * Turns Message objects into strings and publishes them from one background thread, so callers of
 * send never wait on the network. send serializes the payload, wraps it with a random id in a
 * SendArgs entry and puts it on an unbounded queue. The thread launched by start takes entries in
 * FIFO order and hands them to the IPublisher. Messages sent before start wait in the queue until
 * it runs. _isStarted, guarded by _startLock, stops a second start from launching another consumer
 * thread.
 */
package com.torsara.utilities.messaging.sender;

import com.torsara.common.logging.ILog;
import com.torsara.utilities.messaging.IPublisher;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Takes objects as message, serializes them and publishes them from a background thread.
 */
public class MessageSender {
	private final IPublisher _publisher;
	private final ObjectMapper _objectMapper;
	private final ILog _log;

	/**
	 * Shared between callers of send and the consumer thread; only doSend removes entries.
	 */
	private final BlockingQueue<SendArgs> _pending;

	private final Object _startLock;
	private boolean _isStarted;

	public MessageSender(IPublisher publisher, ObjectMapper objectMapper, ILog log) {
		_publisher = publisher;
		_objectMapper = objectMapper;
		_log = log.getSubLog(this);

		_pending = new LinkedBlockingQueue<>();
		_startLock = new Object();
	}

	private void addToPending(SendArgs args) {
		try {
			_pending.put(args);
		} catch (InterruptedException e) {
			// never blocking, but put refuses a thread whose interrupt flag is set: keep the flag and the message
			Thread.currentThread().interrupt();
			_pending.offer(args);
		}
	}

	/**
	 * Sets the publisher token on every call, even when already running, but launches the consumer
	 * thread only when _isStarted is false; otherwise returns false.
	 */
	public boolean start(String token) {
		_publisher.setToken(token);

		synchronized (_startLock) {
			if (_isStarted) {
				return false;
			}

			_isStarted = true;
		}

		Thread sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doSend();
			}
		});

		sendThread.start();
		return true;
	}

	/**
	 * A payload that cannot be serialized is logged in toString and dropped, so nothing is queued
	 * for it.
	 */
	public void send(Message message) {
		String messageString = toString(message);
		if (messageString == null) {
			return;
		}

		SendArgs args = new SendArgs(messageString, message.getExchangeName(), message.getRoutingKey(), message.getCorrelationId());

		_log.verbose("Enqueuing message (Id: %s, Exchange: %s, Message: %s, CorrelationId: %s).", args.getId(), args.getExchange(), args.getMessage(),
				args.getCorrelationId());

		synchronized (_pending) {
			addToPending(args);
		}
	}

	/**
	 * A String payload is returned unchanged rather than JSON-encoded, so "abc" goes out as abc,
	 * not as "\"abc\"". Returns null on a Jackson failure.
	 */
	private String toString(Message message) {
		try {
			Object payload = message.getPayload();
			if (payload instanceof String) {
				return (String) payload;
			}

			return _objectMapper.writeValueAsString(payload);
		} catch (JsonProcessingException e) {
			_log.exception(e, "toString(Message)");
		}

		return null;
	}

	/**
	 * Blocks in take until an entry arrives. Publish errors are logged and the loop continues, so
	 * one failing message does not stop the thread. Only an interrupt ends the loop, clearing
	 * _isStarted so start can launch a new thread.
	 */
	private void doSend() {
		while (true) {
			SendArgs next;
			try {
				next = _pending.take();
			} catch (InterruptedException e) {
				_log.error("Send thread was interrupted. Exiting.");

				// There is probably no valid reason for setting back to false. But just in case
				synchronized (_startLock) {
					_isStarted = false;
				}

				return;
			}

			String message = next.getMessage();

			try {
				_publisher.publish(next.getRoutingKey(), next.getExchange(), message, next.getCorrelationId());
			} catch (Exception e) {
				// this catch probably should never be fired. but just in case
				String errorMessage = String.format("publish(Id: %s)", next.getId());
				_log.exception(e, errorMessage);
			}
		}
	}

	/**
	 * Queue entry with the serialized message and its routing data, plus a random UUID used to tie
	 * the enqueue log line to a later publish error.
	 */
	private class SendArgs {
		private final String _id;
		private final String _message;
		private final String _exchange;
		private final String _routingKey;
		private final String _correlationId;

		private SendArgs(String message, String exchange, String routingKey, String correlationId) {
			_id = UUID.randomUUID().toString();
			_message = message;
			_exchange = exchange;
			_routingKey = routingKey;
			_correlationId = correlationId;
		}

		public String getId() {
			return _id;
		}

		public String getMessage() {
			return _message;
		}

		public String getExchange() {
			return _exchange;
		}

		public String getRoutingKey() {
			return _routingKey;
		}

		/**
		 * @return the correlationId
		 */
		public String getCorrelationId() {
			return _correlationId;
		}
	}
}
