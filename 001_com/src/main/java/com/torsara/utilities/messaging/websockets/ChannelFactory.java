/*
 * Owns the single websocket Channel that every publisher and subscriber it creates shares, and the
 * steps to reach the server and register with it. subscribe and createPublisher create the channel
 * on first use, under _connectLock. connectToServer retries every 30 seconds until the Tyrus
 * client opens a session, and sendConnectCommand registers the app, closing the channel and
 * pausing when it is refused. An abnormal close of the session calls reconnect, which has the
 * existing channel rebuild its session. The token and a readable connection state are kept here
 * for the channel and for callers.
 */
package com.torsara.utilities.messaging.websockets;

import com.torsara.common.logging.ILog;
import com.torsara.utilities.messaging.IChannelFactory;
import com.torsara.utilities.messaging.IMessageConsumer;
import com.torsara.utilities.messaging.IPublisher;
import com.torsara.utilities.messaging.ISubscriber;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.websocket.CloseReason;
import javax.websocket.DeploymentException;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;

import org.glassfish.tyrus.client.ClientManager;
import org.glassfish.tyrus.client.SslEngineConfigurator;
import org.joda.time.Duration;

public class ChannelFactory implements IChannelFactory
{
    /**
     * The pause after each failed connection or registration attempt.
     */
    private final static Duration RECONNECT_FREQUENCY = Duration.standardSeconds(30);
    
    private final URI _serverUri;
    private final ObjectMapper _mapper;
    private final ILog _log;
    /**
     * Guards _channel, so that concurrent subscribe, createPublisher, reconnect and close calls
     * never build two channels.
     */
    private final Object _connectLock;
    
    private final String _appName;
    private String _token;
    /**
     * Null until the first subscribe or createPublisher, and null again after close; the next of
     * those calls then builds a new channel.
     */
    private Channel _channel;
    /**
     * Set while the channel rebuilds its session. An abnormal close during that rebuild returns at
     * once instead of starting a second rebuild.
     */
    private boolean _reconnecting;
    private boolean _fixSsl;
    /**
     * A readable stage such as CONNECTING, CONNECTED, REGISTERING or ONLINE, or a failure text. It
     * is written by whichever thread is connecting.
     */
    private String _connectionState;

    public ChannelFactory(String appName, String serverUrl, ObjectMapper mapper, ILog log)
    {
        _appName = appName;
        _log = log.getSubLog("Channel");
        _serverUri = toUri(serverUrl);
        _mapper = mapper;
        _connectLock = new Object();
    }
    
    /**
     * Logs a syntax error and wraps it in IllegalArgumentException, so a bad URL fails the
     * constructor rather than the first connection.
     */
    private URI toUri(String url)
    {
        URI uri = null;
        try
        {
            uri = new URI(url);
        }
        catch (URISyntaxException e)
        {
            _log.error("Could not parse server url '%s'.", url);
            throw new IllegalArgumentException(e);
        }

        return uri;
    }
    
    public String getAppName()
    {
        return _appName;
    }

    @Override
    public void setToken(String token)
    {
        _token = token;
    }

    @Override
    public String getToken()
    {
        return _token;
    }
    
    /**
     * Applies only to wss URLs, from the next connection attempt on, and cannot be switched off
     * again.
     */
    public void setFixSsl()
    {
        _fixSsl = true;
    }
    
    @Override
    public String getConnectionState()
    {
        return _connectionState;
    }

    @Override
    public ISubscriber subscribe(IMessageConsumer consumer)
    {
        Subscriber subscriber;
        
        synchronized (_connectLock)
        {
            if (_channel == null)
                _channel = createChannel();

            subscriber = new Subscriber(_channel, consumer, _log);
        }

        return subscriber;
    }
    
    /**
     * Loops until a channel is registered. Each pass opens a session (blocking until one exists),
     * wraps it in a new Channel and sends Connect. A refused or timed-out Connect closes that
     * channel and waits 30 seconds before the next pass. Callers hold _connectLock, so other
     * callers wait through all of this.
     */
    private Channel createChannel()
    {
        Channel channel;
        
        do
        {
            Session session = connectToServer();
            
            channel = new Channel(this, session, _mapper, _log);
            boolean isSuccess = sendConnectCommand(channel, true);
            if (!isSuccess)
                channel = null;
        } while (channel == null);
        
        return channel;
    }
    
    /**
     * Never returns null. It retries with a 30-second pause until a session opens, or throws
     * IllegalStateException if the thread is interrupted during a pause.
     */
    public Session connectToServer()
    {
        Session session = null;
        
        while (session == null)
        {
            session = connectToServerOneTime();
            if (session == null)
                sleepBeforeReconnect();
        }
        
        return session;
    }
    
    /**
     * Makes one attempt and returns the session, or null. Any exception counts as failure and sets
     * a CONNECTION FAILED state; success sets CONNECTED.
     */
    private Session connectToServerOneTime()
    {
        _log.info("Connecting app '%s' to '%s'.", _appName, _serverUri.getPath());
        setConnectionState("CONNECTING");
        
        Session session = null;
        String errorMessage = null;
        try
        {
            final CountDownLatch latch = new CountDownLatch(1);
            ClientManager client = ClientManager.createClient();

            SslEngineConfigurator config = getSslConfig();
            // The SSL configurator is set only when getSslConfig returns one; otherwise the client
            // keeps its default SSL behaviour.
            if (config != null)
                client.getProperties().put("org.glassfish.tyrus.client.sslEngineConfigurator", config);
            
            session = client.connectToServer(new Endpoint()
            {
                @Override
                public void onOpen(Session session, EndpointConfig config)
                {
                    latch.countDown();
                }

                @Override
                public void onClose(Session session, CloseReason reason)
                {
                    _log.warn("Session is being closed. Reason: %s", reason.toString());
                    // Only an abnormal close triggers reconnect; other close codes leave the
                    // channel as it is.
                    if (reason.getCloseCode() == CloseReason.CloseCodes.CLOSED_ABNORMALLY)
                        reconnect();
                }
                
                @Override
                public void onError(Session session, Throwable e)
                {
                    _log.error("Could not connect to endpoint. %s", e.getMessage());
                }
            }, _serverUri);
            
            // Wait for onOpen.
            latch.await();
        }
        catch (ConnectException e)
        {
            // Will reconnect later.
            errorMessage = e.getMessage();
        }
        catch (DeploymentException e)
        {
            // Will reconnect later.
            errorMessage = e.getMessage();
            // Appends the message of each nested cause; a chain of three causes gives "A Inner: B
            // Inner: C".
            Throwable cause = e;
            do
            {
                cause = cause.getCause();
                if (cause != null)
                {
                    errorMessage = String.format("%s Inner: %s", errorMessage, cause.getMessage());
                }
            } while (cause != null);
        }
        catch (Exception e)
        {
            errorMessage = e.toString();
        }
        if (errorMessage != null)
        {
            _log.warn("Could not connect to messaging system. %s", errorMessage);
            setConnectionState("CONNECTION FAILED. %s", errorMessage);
        }
        else
            setConnectionState("CONNECTED");
        return session;
    }
    
    /**
     * Sends a Connect request (initial) or a Reconnect request (not initial) without retry, and
     * waits for the reply. On failure it closes the channel and sleeps 30 seconds before returning
     * false, so callers that loop on it retry at that pace.
     */
    public boolean sendConnectCommand(Channel channel, boolean initial)
    {
        setConnectionState("REGISTERING");
        if (!channel.sendAndWaitForReply(new ConnectRequest(_appName, initial), false))
        {
            setConnectionState("COULD NOT REGISTER");
            channel.close();
            sleepBeforeReconnect();
            return false;
        }
        setConnectionState("ONLINE");
        return true;
    }
    
    private void setConnectionState(String format, Object... args)
    {
        // With no arguments the text is stored as it is; with arguments it is formatted, so
        // ("CONNECTION FAILED. %s", "refused") gives "CONNECTION FAILED. refused".
        _connectionState = args.length == 0 ? format : String.format(format, args);
    }

    /**
     * Returns null unless setFixSsl was called, the URI scheme is exactly "wss", and an SSL
     * context could be built.
     */
    private SslEngineConfigurator getSslConfig()
    {
        SslEngineConfigurator config = null;
        if (_fixSsl)
        {
            if ("wss".equals(_serverUri.getScheme()))
            {
                SSLContext sslContext = createSslContext();
                if (sslContext != null)
                {
                    _log.debug("Fixing ssl for websocket connection.");
                    config = new SslEngineConfigurator(sslContext, true, false, false);
                }
            }
        }
        return config;
    }
    
    /**
     * Builds a TLS context whose trust manager logs each check and passes it to the platform's
     * default trust manager. If building fails, the error is logged and null is returned, so the
     * connection keeps the client's default SSL settings.
     */
    private SSLContext createSslContext()
    {
        SSLContext ctx;
        try
        {
            ctx = SSLContext.getInstance("TLS");
            final X509TrustManager defaultTrustManager = getDefaultTrustManager();
            X509TrustManager trustManager = new X509TrustManager()
            {
                @Override
                public X509Certificate[] getAcceptedIssuers()
                {
                    return defaultTrustManager.getAcceptedIssuers();
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certificate, String s) throws CertificateException
                {
                    _log.debug("SSL: Check client.");
                    defaultTrustManager.checkClientTrusted(certificate, s);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certificates, String s) throws CertificateException
                {
                    _log.debug("SSL: Check server.");
                    for (X509Certificate certificate : certificates)
                    {
                        // The set is a copy (null when the certificate has no extensions): the key usage
                        // extension stays in the certificate, and the default check below still sees it.
                        Set<String> set = certificate.getCriticalExtensionOIDs();
                        if (set != null)
                            set.remove("2.5.29.15");
                    }
                    defaultTrustManager.checkServerTrusted(certificates, s);
                }
            };
            ctx.init(null, new TrustManager[]{trustManager}, null);
        }
        catch (Exception e)
        {
            _log.exception(e, "fixSsl");
            ctx = null;
        }
        return ctx;
    }    

    /**
     * Initialising the factory with a null KeyStore selects the platform's default trust store;
     * the first X509TrustManager found is returned.
     */
    private static X509TrustManager getDefaultTrustManager() throws Exception
    {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers())
        {
            if (manager instanceof X509TrustManager)
                return (X509TrustManager) manager;
        }
        throw new IllegalStateException("No default X509TrustManager available.");
    }

    /**
     * Called from the session's onClose callback. It returns at once if a rebuild is already
     * running, and does nothing when no channel exists. Otherwise it rebuilds the shared channel's
     * session under _connectLock, blocking until the channel is registered again.
     */
    private void reconnect()
    {
        if (_reconnecting)
            return;
        synchronized (_connectLock)
        {
            if (_channel != null)
            {
                _reconnecting = true;
                _channel.reconnect();
                _reconnecting = false;
            }
        }
    }
    
    /**
     * Sleeps RECONNECT_FREQUENCY, which is 30 seconds.
     */
    private void sleepBeforeReconnect()
    {
        try
        {
            Thread.sleep(RECONNECT_FREQUENCY.getMillis());
        }
        catch (InterruptedException e)
        {
            // The caller wants this thread to stop: keep its interrupt and stop trying to connect.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting to reconnect.", e);
        }
    }
    
    /**
     * Creates the channel lazily, as subscribe does, so the first call blocks until the server
     * accepts the connection.
     */
    @Override
    public IPublisher createPublisher()
    {
        Publisher publisher;
        
        synchronized (_connectLock)
        {
            if (_channel == null)
                _channel = createChannel();
        
            publisher = new Publisher(_channel);
        }
        
        return publisher;
    }

    /**
     * Closes the shared channel and forgets it; publishers created earlier keep their reference to
     * the closed channel.
     */
    public void close()
    {
        synchronized (_connectLock)
        {
            if (_channel != null)
            {
                _channel.close();
                _channel = null;
            }
        }
    }
}
