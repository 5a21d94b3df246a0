/*
 * Stand-in for the platform's messaging service (a websocket service), which cannot be had here;
 * com.torsara.utilities.messaging.websockets (ChannelFactory, Channel) talks to it.
 * Listens on ws://127.0.0.1:<port>/messaging (Tyrus on Grizzly). Each request is JSON with Action,
 * Token and CorrelationId: Connect/Reconnect (AppName) registers the session's app, Publish
 * (RoutingKey, Exchange, Message) delivers {IsSuccess, RoutingKey, Body (the message's bytes),
 * CorrelationId} to every other registered session. Every request gets {IsSuccess, CorrelationId}
 * back, with ErrorMessage when it is refused (no token, no app name, not registered, ...).
 */
package com.torsara.stubs.messaging;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.websocket.CloseReason;
import javax.websocket.DeploymentException;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpointConfig;

import org.glassfish.grizzly.Connection;
import org.glassfish.grizzly.ConnectionProbe;
import org.glassfish.grizzly.http.server.AddOn;
import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.NetworkListener;
import org.glassfish.tyrus.container.grizzly.server.GrizzlyServerContainer;
import org.glassfish.tyrus.container.grizzly.server.WebSocketAddOn;
import org.glassfish.tyrus.spi.ServerContainer;

public class MessagingService {

    public static final String PATH = "/messaging";

    private final ObjectMapper _mapper = new ObjectMapper();
    private final Map<Session, String> _apps = new ConcurrentHashMap<>();
    private final Set<Connection> _connections = ConcurrentHashMap.newKeySet();
    private final List<String> _registrations = new CopyOnWriteArrayList<>();
    private HttpServer _server;
    private int _port;

    /** Starts listening on 127.0.0.1 at the port (0: a free one). */
    public MessagingService start(int port) throws IOException, DeploymentException {
        ServerEndpointConfig config = ServerEndpointConfig.Builder.create(Handler.class, PATH).build();
        config.getUserProperties().put(MessagingService.class.getName(), this);
        ServerContainer container = new GrizzlyServerContainer().createContainer(new HashMap<String, Object>());
        container.getWebSocketEngine().register(config, "/");

        // Tyrus' own start() binds 0.0.0.0: the same listener is built here on 127.0.0.1.
        NetworkListener listener = new NetworkListener("grizzly", "127.0.0.1", port);
        listener.getKeepAlive().setIdleTimeoutInSeconds(-1);
        listener.registerAddOn(webSocketAddOn(container));
        listener.getTransport().getConnectionMonitoringConfig().addProbes(new ConnectionProbe.Adapter() {
            @Override
            public void onAcceptEvent(Connection serverConnection, Connection clientConnection) {
                _connections.add(clientConnection);
            }

            @Override
            public void onCloseEvent(Connection connection) {
                _connections.remove(connection);
            }
        });
        _server = new HttpServer();
        _server.addListener(listener);
        _server.start();
        _port = listener.getPort();
        return this;
    }

    /** Tyrus' own add-on for a Grizzly listener; its constructor is package-private. */
    private static AddOn webSocketAddOn(ServerContainer container) throws IOException {
        try {
            Constructor<WebSocketAddOn> constructor = WebSocketAddOn.class.getDeclaredConstructor(ServerContainer.class, String.class);
            constructor.setAccessible(true);
            return constructor.newInstance(container, "/");
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    public int getPort() {
        return _port;
    }

    /** The URL to give ChannelFactory. */
    public String getUrl() {
        return "ws://127.0.0.1:" + _port + PATH;
    }

    /** Accepted Connect/Reconnect requests so far, each as "Action AppName". */
    public List<String> getRegistrations() {
        return new ArrayList<>(_registrations);
    }

    /** Drops every open connection at once, without a websocket close, as a failing service does. */
    public void dropConnections() {
        for (Connection connection : _connections) {
            connection.closeSilently();
        }
    }

    public void stop() {
        if (_server != null) {
            _server.shutdownNow();
            _server = null;
        }
    }

    private synchronized void onRequest(Session session, String text) {
        JsonNode request;
        try {
            request = _mapper.readTree(text);
        } catch (IOException e) {
            send(session, reply(null, "The request is not JSON."));
            return;
        }
        String action = text(request, "Action");
        String correlationId = text(request, "CorrelationId");
        String error = null;
        if (text(request, "Token") == null) {
            error = "A token is required.";
        } else if ("Connect".equals(action) || "Reconnect".equals(action)) {
            String appName = text(request, "AppName");
            if (appName == null) {
                error = "An app name is required.";
            } else {
                _apps.put(session, appName);
                _registrations.add(action + " " + appName);
            }
        } else if ("Publish".equals(action)) {
            String routingKey = text(request, "RoutingKey");
            if (!_apps.containsKey(session)) {
                error = "The app is not connected.";
            } else if (routingKey == null) {
                error = "A routing key is required.";
            } else {
                deliver(session, routingKey, text(request, "Message"), correlationId);
            }
        } else {
            error = String.format("Unknown action '%s'.", action);
        }
        send(session, reply(correlationId, error));
    }

    private void deliver(Session publisher, String routingKey, String message, String correlationId) {
        ObjectNode delivery = _mapper.createObjectNode();
        delivery.put("IsSuccess", true);
        delivery.put("RoutingKey", routingKey);
        delivery.put("Body", message == null ? new byte[0] : message.getBytes(StandardCharsets.UTF_8));
        if (correlationId != null) {
            delivery.put("CorrelationId", correlationId);
        }
        for (Session session : _apps.keySet()) {
            if (session != publisher) {
                send(session, delivery);
            }
        }
    }

    private ObjectNode reply(String correlationId, String error) {
        ObjectNode reply = _mapper.createObjectNode();
        reply.put("IsSuccess", error == null);
        if (correlationId != null) {
            reply.put("CorrelationId", correlationId);
        }
        if (error != null) {
            reply.put("ErrorMessage", error);
        }
        return reply;
    }

    private static String text(JsonNode node, String name) {
        JsonNode value = node.get(name);
        return value == null || value.isNull() || value.asText().isEmpty() ? null : value.asText();
    }

    private void send(Session session, JsonNode node) {
        try {
            session.getBasicRemote().sendText(_mapper.writeValueAsString(node));
        } catch (IOException | IllegalStateException e) {
            // the session went away; it is dropped from the apps when it closes
        }
    }

    /** The endpoint of each connection; the service is in its config's user properties. */
    public static class Handler extends Endpoint {
        private MessagingService _service;

        @Override
        public void onOpen(final Session session, EndpointConfig config) {
            _service = (MessagingService) config.getUserProperties().get(MessagingService.class.getName());
            session.addMessageHandler(new MessageHandler.Whole<String>() {
                @Override
                public void onMessage(String message) {
                    _service.onRequest(session, message);
                }
            });
        }

        @Override
        public void onClose(Session session, CloseReason closeReason) {
            _service._apps.remove(session);
        }
    }

    /** Usage: MessagingService PORT. Runs until the process is ended. */
    public static void main(String[] args) throws Exception {
        final MessagingService service = new MessagingService().start(Integer.parseInt(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(service::stop));
        System.out.println("Messaging service stand-in listening on " + service.getUrl());
        Thread.currentThread().join();
    }
}
