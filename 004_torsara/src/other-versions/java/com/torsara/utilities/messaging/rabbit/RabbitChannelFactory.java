/*
 * Opens RabbitMQ channels on one connection shared by the application, rebuilding that connection
 * whenever a channel cannot be made. Channel creation, reconnect, dispose and the IsConnected
 * metric all lock on _sync. A reconnect therefore holds the lock while connect() retries without
 * limit. connect() retries right away once, then waits RECONNECT_FREQUENCY between tries, and
 * stops only if interrupted. Subscriptions can first delete their queue on a short-lived channel,
 * then declare it on a new channel that the returned RabbitQueueSubscription wraps.
 */
package com.torsara.utilities.messaging.rabbit;

import com.torsara.common.logging.ILog;
import com.torsara.utilities.messaging.IExchangeConfig;
import com.torsara.utilities.messaging.MessagingException;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.IValueMetricProvider;
import com.torsara.utilities.metric.MetricCategory;
import com.torsara.utilities.metric.ValueMetric;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.joda.time.Duration;

/**
 * Factory for channels on a shared connection for the current application.
 * Abstraction layer for connections.
 */
public class RabbitChannelFactory {
  /**
   * Wait between connection attempts from the third attempt on.
   */
  private static final Duration RECONNECT_FREQUENCY = new Duration(30000); //30 sec

  ///////////////////////////////////////////////////////////
  // FIELDS

  private final Object _sync;
  private final ILog _log;
  private final IExchangeConfig _exchangeConfig;

  /**
   * Shared connection guarded by _sync; null before the first reconnect and after dispose().
   */
  private Connection _connection;

  ///////////////////////////////////////////////////////////
  // CONSTRUCTORS

  public RabbitChannelFactory(IExchangeConfig exchangeConfig,
                              IMetricProvider metricProvider,
                              ILog log) {
    _exchangeConfig = exchangeConfig;

    _log = log.getSubLog(this);
    _sync = new Object();

    // Publishes an IsConnected value read from the shared connection.
    metricProvider.addValueMetricProvider(new ValueMetricProvider());
  }

  ///////////////////////////////////////////////////////////
  // METHODS

  public RabbitChannel createChannel() throws MessagingException {
    return new RabbitChannel(reconnect(), this, _log);
  }

  public Channel reconnect() throws MessagingException {
    // Serialized so concurrent callers do not each open a connection.
    synchronized (_sync) {
      _log.debug("Reconnecting to RabbitMQ.");
      Channel channel = null;
      // Loops until a channel exists; IOException or ShutdownSignalException from createChannel is
      // logged and forces a new connection, while other exceptions propagate.
      do {
        if (_connection != null) {
          _log.debug("Creating channel from existing connection.");
          try {
            channel = _connection.createChannel();
          } catch (final IOException e) {
            _log.warn("[Method: reconnect] Could not create channel. Error: %s.",
                      e.getMessage());
          } catch (final ShutdownSignalException e) {
            _log.debug("[Method: reconnect] Could not create channel. Error: %s",
                       e.getClass().getName());
          }
        }

        if (channel == null) {
          // The lock is reentrant, so dispose() can take _sync again here to close the old
          // connection.
          dispose();
          _connection = connect();
        }
      }
      while (channel == null);

      return channel;
    }
  }

  private Connection connect() throws MessagingException {
    ConnectionFactory connectionFactory = createConnectionFactory();

    // Trace: attempt 1 fails, tries is 0, no wait, tries becomes 1; attempt 2 fails, wait 30 s,
    // tries becomes 2; after that there is a 30 s wait before each further try.
    int tries = 0;
    Connection connection = null;
    do {
      _log.debug("[Method: connect] Creating new connection.");
      try {
        connection = connectionFactory.newConnection();
      } catch (final IOException e) {
        _log.debug("[Method: connect] Could not create new connection. Error: %s.",
                   e.getMessage());
      } catch (final ShutdownSignalException e) {
        _log.debug("[Method: connect] Could not create new connection. Error: %s.",
                   e.getClass().getName());
      }

      if (connection == null) {
        // the first retry happens without waiting
        if (tries > 0) {
          _log.debug("[Method: connect] Waiting a bit before next connection try.");
          try {
            Thread.sleep(RECONNECT_FREQUENCY.getMillis());
          } catch (final InterruptedException e) {
            // The interrupt flag is restored before giving up with a MessagingException.
            Thread.currentThread().interrupt();
            throw new MessagingException(e, "connect");
          }
        }

        tries++;
      }
    }
    while (connection == null);

    return connection;
  }

  private ConnectionFactory createConnectionFactory() throws MessagingException {
    final ConnectionFactory connectionFactory = new ConnectionFactory();

    // Every connection setting comes from the exchange config on each connect, so later attempts
    // see its current values.
    connectionFactory.setHost(_exchangeConfig.getHost());
    connectionFactory.setUsername(_exchangeConfig.getUserName());
    connectionFactory.setPassword(_exchangeConfig.getPassword());
    connectionFactory.setPort(_exchangeConfig.getPort());
    connectionFactory.setRequestedHeartbeat(_exchangeConfig.getHeartbeat());
    connectionFactory.setConnectionTimeout(_exchangeConfig.getTimeout());

    if (_exchangeConfig.useSsl()) {
      try {
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null arguments make JSSE use its default key managers, trust managers and random source.
        sslContext.init(null, null, null);
        connectionFactory.useSslProtocol(sslContext);
      } catch (final NoSuchAlgorithmException e) {
        throw new MessagingException("NoSuchAlgorithmException: %s", e.getMessage());
      } catch (final KeyManagementException e) {
        throw new MessagingException("KeyManagementException: %s", e.getMessage());
      }
    }

    return connectionFactory;
  }

  public RabbitQueueSubscription createSubscription(final MessageQueue queue,
                                                    final boolean needToDeleteTheQueue)
    throws MessagingException {

    _log.debug("Creating subscription to '%s' (delete=%s).",
               queue.getName(),
               Boolean.toString(needToDeleteTheQueue));

    // Deletion goes first, so the queue is declared fresh afterwards.
    if (needToDeleteTheQueue) {
      deleteQueue(queue.getName());
    }

    final RabbitChannel channel = createChannel();

    // Declared on the same channel the subscription will use.
    queue.declare(channel);

    return new RabbitQueueSubscription(channel, queue, _log);
  }

  private void deleteQueue(final String queueName) {
    RabbitChannel deleteQueueChannel = null;
    try {
      deleteQueueChannel = createChannel();
      deleteQueueChannel.deleteQueue(queueName);
    } catch (final Exception e) {
      _log.exception(e, String.format("deleteQueue(%s)", queueName));
    } finally {
      // The channel is null if createChannel threw, so dispose is skipped then.
      if (deleteQueueChannel != null) {
        deleteQueueChannel.dispose();
      }
    }
  }

  ///////////////////////////////////////////////////////////
  // NESTED CLASSES

  private class ValueMetricProvider implements IValueMetricProvider {

    @Override
    public List<ValueMetric> getValues() {
      List<ValueMetric> metrics = new ArrayList<ValueMetric>(1);
      // Takes the same lock, so a metric read waits while a reconnect is in progress.
      synchronized (_sync) {
        boolean isConnected = _connection != null && _connection.isOpen();
        metrics.add(new ValueMetric(MetricCategory.Messaging,
                                    "IsConnected",
                                    isConnected));
      }
      return metrics;
    }
  }

  /**
   * Called from outside and from reconnect(). Close errors are ignored, and the field is cleared
   * so the next reconnect builds a new connection.
   */
  public void dispose() {
    synchronized (_sync){
      if(_connection != null){
        _log.debug("Closing existing connection.");
        try {
          _connection.close();
        } catch (final Exception ignored) {}
        _connection = null;
      }
    }
  }
}
