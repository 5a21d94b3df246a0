/*
 * Sends JSON requests over a websocket session, matches the server's replies to them, and passes
 * routed messages on to the registered consumers. sendAndWaitForReply serializes a Request,
 * registers a ReplyWaiter under its correlation id, sends under _sessionLock and blocks for up to
 * 30 seconds. Incoming text reaches onMessage, which hands it to a pool of three threads. Those
 * threads parse the message and then either signal or fail the matching waiter, or fan the message
 * out to the consumers. When a send fails and retry is enabled, reconnect closes the session, gets
 * a new one from the ChannelFactory and repeats the connect command until it is accepted.
 */
package com.torsara.utilities.messaging.websockets;

import com.torsara.common.logging.ILog;
import com.torsara.utilities.messaging.IChannel;
import com.torsara.utilities.messaging.IMessage;
import com.torsara.utilities.messaging.IMessageConsumer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.joda.time.Duration;

public class Channel implements IChannel, MessageHandler.Whole<String>
{
    /**
     * Messages are parsed on up to three threads at once, so consumers can receive them in a
     * different order from the one in which they arrived.
     */
    private final static int MaxConsumeThreads = 3;
    /**
     * Serves both as the reply timeout in ReplyWaiter.waitForReply and as the keep-alive for idle
     * pool threads.
     */
    private final static Duration MaxWait = Duration.standardSeconds(30);
    
    private final ChannelFactory _channelFactory;
    private final ObjectMapper _mapper;
    private final ILog _log;
    /**
     * Maps a correlation id to the waiter blocked on that request. Both sending threads and pool
     * threads use it, so every access locks the map itself.
     */
    private final Map<String,ReplyWaiter> _waitForReply;
    /**
     * Guards _session. Sends, close and the swap to a new session in reconnect all take this lock,
     * so no send runs while the session is being replaced.
     */
    private final Object _sessionLock;
    private final List<IMessageConsumer> _consumers;
    private final ExecutorService _threadPool;

    /**
     * Written by setSession and cleared by close; replaced on each reconnect.
     */
    private Session _session;

    public Channel(ChannelFactory channelFactory, Session session, ObjectMapper mapper, ILog log)
    {
        _channelFactory = channelFactory;
        _mapper = mapper;
        _log = log.getSubLog(this);
        _waitForReply = new HashMap<>();
        _sessionLock = new Object();
        _consumers = new ArrayList<>();
        // Idle threads end, so a channel that is closed and dropped keeps none alive.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(MaxConsumeThreads, MaxConsumeThreads,
                MaxWait.getStandardSeconds(), TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        threadPool.allowCoreThreadTimeOut(true);
        _threadPool = threadPool;
        setSession(session);
    }
    
    ChannelFactory getChannelFactory()
    {
        return _channelFactory;
    }

    /**
     * Registers this channel as the session's text handler, so that messages on a new session also
     * reach onMessage.
     */
    private void setSession(Session session)
    {
        _session = session;
        _session.addMessageHandler(this);
    }

    @Override
    public void addConsumer(IMessageConsumer consumer)
    {
        synchronized (_consumers)
        {
            _consumers.add(consumer);
        }
    }
    
    @Override
    public void removeConsumer(IMessageConsumer consumer)
    {
        synchronized (_consumers)
        {
            _consumers.remove(consumer);
        }
    }
    
    /**
     * Returns true only if the send succeeded and a successful reply with the same correlation id
     * arrived within MaxWait. A serialization error, a refused request or a timeout each give
     * false. The token is read from the factory at call time, so a token set later applies only to
     * later requests.
     */
    public boolean sendAndWaitForReply(Request request, boolean shouldRetry)
    {
        boolean isSuccess;
        
        request.setToken(this._channelFactory.getToken());
        
        String requestAsString = serialize(request);
        if (requestAsString == null)
            return false;
        
        // Register the waiter before sending so the reply cannot be missed.
        ReplyWaiter waiter = new ReplyWaiter(request.getCorrelationId(), requestAsString);
        addWaiter(waiter);
        
        try
        {
            isSuccess = send(requestAsString, shouldRetry);
            if (isSuccess)
                isSuccess = waiter.waitForReply();
        }
        finally
        {
            // Runs in finally so that a failed or timed-out request leaves no waiter behind; a
            // reply that arrives afterwards finds none and is dropped.
            removeWaiter(request.getCorrelationId());
        }
        
        return isSuccess;
    }
    
    private void addWaiter(ReplyWaiter waiter)
    {
        synchronized (_waitForReply)
        {
            _waitForReply.put(waiter.getCorrelationId(), waiter);
        }
    }

    private String serialize(Request request)
    {
        String value = null;
        try
        {
            value = _mapper.writeValueAsString(request);
        }
        catch (Exception e)
        {
            _log.exception(e, "serialize");
        }
        return value;
    }

    private void removeWaiter(String correlationId)
    {
        synchronized (_waitForReply)
        {
            _waitForReply.remove(correlationId);
        }
    }
    
    private boolean send(final String request, boolean shouldRetry)
    {
        return executeOnSession(new ISessionRunnable()
        {
            @Override
            public void run(Session session) throws IOException
            {
                _log.debug("Sending: %s", request);
                session.getBasicRemote().sendText(request);
            }
        }, shouldRetry, "send");
    }
    
    private interface ISessionRunnable
    {
        void run(Session session) throws IOException;
    }

    /**
     * Runs the action on the current session under _sessionLock, and counts IOException and
     * IllegalStateException as failure; any other exception propagates. Without retry it gives up
     * after one try and returns false. With retry it reconnects and tries again until the action
     * succeeds. reconnect takes _sessionLock again while this call holds it, which Java monitors
     * allow.
     */
    private boolean executeOnSession(ISessionRunnable runnable, boolean shouldRetry, String methodName)
    {
        synchronized (_sessionLock)
        {
            boolean isSuccess = false;
            
            do
            {
                String errorMessage = null;
                try
                {
                    runnable.run(_session);
                    isSuccess = true;
                }
                catch (IOException e)
                {
                    errorMessage = e.getMessage();
                }
                catch (IllegalStateException e)
                {
                    // This exception is thrown when the connection is already closed.
                    errorMessage = e.getMessage();
                }
    
                if (!isSuccess)
                {
                    // The exception's message can be null; in that case only the warning is
                    // skipped, and the attempt still counts as failed.
                    if (errorMessage != null)
                    {
                        String warnMessage = String.format("Could not execute %s.", methodName);
                        if (shouldRetry)
                            warnMessage += " Closing session and reconnecting.";
                        _log.warn("%s %s", warnMessage, errorMessage);
                    }
                    if (shouldRetry)
                        reconnect();
                }
            } while (shouldRetry && !isSuccess);
            
            return isSuccess;
        }
    }

    /**
     * Loops until the connect command is accepted. Each pass closes the old session, gets a new
     * one from the factory (which retries until it connects) and sends a Reconnect request without
     * retry. sendConnectCommand sleeps 30 seconds after each refusal.
     */
    public void reconnect()
    {
        boolean isSuccess;
        _log.info("Reconnecting.");
        do
        {
            synchronized (_sessionLock)
            {
                close();
                _log.debug("Establishing websocket connection.");
                setSession(_channelFactory.connectToServer());
            }

            _log.debug("Sending credentials.");
            isSuccess = _channelFactory.sendConnectCommand(this, false);
        }
        while (!isSuccess);
    }

    /**
     * Called by the websocket container. It only logs the message and queues it, so the
     * container's thread is not held while the message is parsed and consumers run.
     */
    @Override
    public void onMessage(final String message)
    {
        _log.debug("Received: %s", message);

        // Handle the message asynchronously on the thread pool.
        _threadPool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleMessage(message);
            }
        });
    }
    
    /**
     * Expects a JSON object. If IsSuccess is missing, node.get returns null, and the resulting
     * exception is logged like a parse error. Body is read with binaryValue, which decodes a
     * base64 JSON string. For example, {"IsSuccess":true,"CorrelationId":"a1"} wakes the waiter
     * for a1.
     */
    private void handleMessage(String message)
    {
        try
        {
            JsonNode node;
            // Mapper access is synchronized.
            synchronized (_mapper)
            {
                node = _mapper.readTree(message);
            }
            
            boolean isSuccess = node.get("IsSuccess").asBoolean();
            if (isSuccess)
            {
                String correlationId = getPropertyValue(node, "CorrelationId");
                String routingKey = getPropertyValue(node, "RoutingKey");
                // The routing key takes precedence: a routed message that also carries a
                // correlation id goes to the consumers and wakes no waiter.
                if (routingKey != null)
                {
                    // A message with a routing key is passed on to the consumers.
                    onMessage(new ChannelMessage(routingKey, node.get("Body").binaryValue(), correlationId));
                }
                else if (correlationId != null)
                {
                    // This will be a reply message for a Request which was sent previously.
                    ReplyWaiter waiter = getReplyWaiter(correlationId);
                    // The waiter is null when its request already timed out or was not sent by
                    // this channel; the reply is then dropped.
                    if (waiter != null)
                        waiter.signal();
                }
                else
                    _log.warn("Received a message without correlation id or routing key.");
            }
            else
            {
                // A refused request: its sender stops waiting and reports the failure.
                ReplyWaiter waiter = getReplyWaiter(getPropertyValue(node, "CorrelationId"));
                if (waiter != null)
                    waiter.fail();
            }
        }
        catch (Exception e)
        {
            _log.exception(e, "onMessage");
        }
    }
    
    /**
     * Consumers run one after another while _consumers is locked, so addConsumer and
     * removeConsumer wait until delivery ends. If a consumer throws, the remaining consumers are
     * skipped and handleMessage logs the exception.
     */
    private void onMessage(IMessage message)
    {
        synchronized (_consumers)
        {
            for (IMessageConsumer consumer : _consumers)
            {
                consumer.onMessage(message);
            }
        }
    }

    /**
     * Returns null when the property is absent. A JSON null comes back from asText as the text
     * "null".
     */
    private static String getPropertyValue(JsonNode node, String propertyName)
    {
        String value = null;
        JsonNode propertyNode = node.get(propertyName);
        if (propertyNode != null)
            value = propertyNode.asText();
        return value;
    }

    private ReplyWaiter getReplyWaiter(String correlationId)
    {
        ReplyWaiter waiter = null;
        if (correlationId != null)
        {
            synchronized (_waitForReply)
            {
                waiter = _waitForReply.get(correlationId);
            }
        }
        return waiter;
    }
    
    /**
     * Tracks one pending request with a one-shot latch, which is released by either a successful
     * reply (signal) or a refusal (fail); _isFailed tells the two cases apart.
     */
    private class ReplyWaiter
    {
        private final String _correlationId;
        private final String _request;
        private final CountDownLatch _latch;
        /**
         * volatile and written before countDown, so the waiting thread sees the value once await
         * returns.
         */
        private volatile boolean _isFailed;

        private ReplyWaiter(String correlationId, String request)
        {
            _correlationId = correlationId;
            _request = request;
            _latch = new CountDownLatch(1);
        }

        public String getCorrelationId()
        {
            return _correlationId;
        }

        public String getRequest()
        {
            return _request;
        }

        public boolean waitForReply()
        {
            boolean isSuccess;
            try
            {
                // Returns false if await gives up after MaxWait (30 seconds) or if fail was
                // called; returns true only after signal.
                isSuccess = _latch.await(MaxWait.getStandardSeconds(), TimeUnit.SECONDS) && !_isFailed;
            }
            catch (InterruptedException ignore)
            {
                // Restores the interrupt flag so the caller can still see the interruption, and
                // reports the request as failed.
                Thread.currentThread().interrupt();
                isSuccess = false;
            }
            return isSuccess;
        }

        public void signal()
        {
            _latch.countDown();
        }

        public void fail()
        {
            _isFailed = true;
            _latch.countDown();
        }
    }
    
    /**
     * Does nothing once _session is null. The handler is removed before the session is closed, and
     * any exception from either step is swallowed so that the reference is still cleared.
     */
    public void close()
    {
        synchronized (_sessionLock)
        {
            if (_session != null)
            {
                try
                {
                    _session.removeMessageHandler(this);
                    _session.close();
                }
                catch (Exception ignore)
                {
                }
                _session = null;
            }
        }
    }

}
