/*
 * Creates RabbitChannel objects over one RabbitMQ Connection shared by all of them and built from
 * an IExchangeConfig. createChannel opens a channel on the current connection when that connection
 * is open, and otherwise falls back to reconnect. RabbitChannel also calls reconnect when one of
 * its operations fails. connect keeps trying until a connection opens. createSubscription combines
 * a channel, an optional queue delete and the queue's declare into a RabbitQueueSubscription that
 * owns the channel.
 */
package com.torsara.utilities.rabbit;

import com.torsara.common.logging.ILog;
import com.torsara.utilities.messaging.IChannel;
import com.torsara.utilities.messaging.IChannelFactory;
import com.torsara.utilities.messaging.IExchangeConfig;
import com.torsara.utilities.messaging.IMessageQueue;
import com.torsara.utilities.messaging.IQueueSubscription;
import com.torsara.utilities.messaging.MessagingException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.joda.time.Duration;

public class RabbitChannelFactory implements IChannelFactory {
    /**
     * The pause before every connection attempt after the second one: 30000 ms, that is 30
     * seconds.
     */
    private static final Duration RECONNECT_FREQUENCY = new Duration(30000L);
    private final IExchangeConfig _exchangeConfig;
    private final ILog _log;
    /**
     * Shared by every channel this factory makes. It is replaced only in reconnect, when it was
     * never opened or is closed.
     */
    private Connection _connection;

    public RabbitChannelFactory(IExchangeConfig exchangeConfig, ILog log) {
        _exchangeConfig = exchangeConfig;
        _log = log.getSubLog(this);
    }

    @Override
    public IChannel createChannel() throws MessagingException {
        Channel rabbitChannel = null;
        // This check runs without the lock. If it fails, or createChannel fails, reconnect below
        // takes the lock and tries again.
        if (_connection != null && _connection.isOpen()) {
            try {
                rabbitChannel = _connection.createChannel();
            } catch (IOException e) {
                _log.warn("[Method: createChannel] Will try to reconnect. Error: %s.", e.getMessage());
            }
        }
        if (rabbitChannel == null) {
            rabbitChannel = reconnect();
        }
        return new RabbitChannel(rabbitChannel, this, _log);
    }

    // a connection that is still open stays: other channels may use it
    public synchronized Channel reconnect() throws MessagingException {
        if (_connection == null || !_connection.isOpen())
            _connection = connect();
        try {
            return _connection.createChannel();
        } catch (IOException e) {
            // A failure to open the channel is not retried here and reaches the caller as a
            // MessagingException.
            throw new MessagingException(e, "createChannel");
        }
    }

    /**
     * Retries without limit. The first failure is retried at once, and each later one after
     * RECONNECT_FREQUENCY. For example, three failures and then a success give no pause, then 30
     * s, then 30 s, about a minute in all. Only IOException is retried. An interrupt during a
     * pause sets the interrupt flag again and throws MessagingException.
     */
    private Connection connect() throws MessagingException {
        final ConnectionFactory connectionFactory = createConnectionFactory();
        Connection connection = null;
        int tries = 0;
        do {
            try {
                connection = connectionFactory.newConnection();
            } catch (IOException e) {
                _log.warn("[Method: connect] Will try to reconnect. Error: %s.", e.getMessage());
            }
            if(connection == null) {
                if(tries > 0) {
                    try {
                        Thread.sleep(RECONNECT_FREQUENCY.getMillis());
                    } catch (InterruptedException e) {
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
        // Settings are read from _exchangeConfig on each call, so a new connection uses whatever
        // the config returns at that moment.
        ConnectionFactory connectionFactory = new ConnectionFactory();

        connectionFactory.setHost(_exchangeConfig.getHost());
        connectionFactory.setUsername(_exchangeConfig.getUserName());
        connectionFactory.setPassword(_exchangeConfig.getPassword());
        connectionFactory.setPort(_exchangeConfig.getPort());
        connectionFactory.setRequestedHeartbeat(_exchangeConfig.getHeartbeat());
        connectionFactory.setConnectionTimeout(_exchangeConfig.getTimeout());

        if (_exchangeConfig.useSsl()) {
            try {
                // TLS context backed by the platform's default trust store
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // The null arguments select the default key managers, trust managers and source of
                // randomness.
                sslContext.init(null, null, null);
                connectionFactory.useSslProtocol(sslContext);
            } catch (NoSuchAlgorithmException e) {
                throw new MessagingException("NoSuchAlgorithmException: %s", e.getMessage());
            } catch (KeyManagementException e) {
                throw new MessagingException("KeyManagementException: %s", e.getMessage());
            }
        }

        return connectionFactory;
    }

    /**
     * If declare fails, the new channel is closed before the error is thrown again. On success the
     * subscription holds the channel, and disposing the subscription closes it.
     */
    @Override
    public IQueueSubscription createSubscription(IMessageQueue queue, boolean deleteQueue) throws MessagingException {
        IChannel channel = createChannel();
        if (deleteQueue) {
            channel.deleteQueue(queue.getName());
        }
        try {
            queue.declare(channel);
        } catch (MessagingException e) {
            channel.dispose();
            throw e;
        }
        return new RabbitQueueSubscription(channel, queue, _log);
    }
}
