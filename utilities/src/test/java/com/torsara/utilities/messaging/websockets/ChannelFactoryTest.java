/*
 * Exercises ChannelFactory against a local MessagingService: factories with different app names
 * subscribe and publish through it, and the tests check delivery, closing one consumer,
 * reconnection after the service drops its connections, and the TLS path with fixed SSL. Each test
 * starts a fresh service, and every factory made through the instance helper is recorded so
 * teardown closes it before the service stops. The last test instead stands up its own TLS server
 * socket with a freshly generated self-signed certificate and only checks that the client
 * completes the handshake.
 */
package com.torsara.utilities.messaging.websockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.stubs.messaging.MessagingService;
import com.torsara.utilities.messaging.IMessage;
import com.torsara.utilities.messaging.IMessageConsumer;
import com.torsara.utilities.messaging.IPublisher;
import com.torsara.utilities.messaging.TestLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class ChannelFactoryTest {

    /**
     * Bounds every test at 30 s, covering the blocking waits below.
     */
    @Rule
    public final Timeout timeout = Timeout.seconds(30);

    private MessagingService _service;
    /**
     * Collected so stopService can close each factory before the service stops.
     */
    private final List<ChannelFactory> _factories = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        _service = new MessagingService().start(0);
    }

    @After
    public void stopService() {
        for (ChannelFactory factory : _factories) {
            factory.close();
        }
        _service.stop();
    }

    /** A factory of the app with a token, pointed at the stand-in. */
    public static ChannelFactory factory(MessagingService service, String appName) {
        // Each factory gets the service URL, its own ObjectMapper and a TestLog tagged with the
        // app name; the token is derived from the name, e.g. Screen gets token-Screen.
        ChannelFactory factory = new ChannelFactory(appName, service.getUrl(), new ObjectMapper(), new TestLog(appName));
        factory.setToken("token-" + appName);
        return factory;
    }

    private ChannelFactory factory(String appName) {
        ChannelFactory factory = factory(_service, appName);
        _factories.add(factory);
        return factory;
    }

    /** Keeps what a subscription hands over. */
    public static class Inbox implements IMessageConsumer {
        /**
         * An unbounded queue, so onMessage does not block the delivering thread.
         */
        public final BlockingQueue<IMessage> messages = new LinkedBlockingQueue<>();

        @Override
        public void onMessage(IMessage message) {
            messages.add(message);
        }

        public IMessage next() throws InterruptedException {
            // Waits up to 10 s for the next message and fails the test if none came, so callers
            // get either a non-null message or an assertion error.
            IMessage message = messages.poll(10, TimeUnit.SECONDS);
            assertNotNull("no message within 10 s", message);
            return message;
        }
    }

    public static String body(IMessage message) {
        // Decodes the raw body as UTF-8; the tests only send ASCII, so bytes and characters match
        // one to one.
        return new String(message.getBody(), StandardCharsets.UTF_8);
    }

    @Test
    public void messagePublishedThroughOneFactoryReachesTheSubscriberOfAnother() throws Exception {
        ChannelFactory screen = factory("Screen");
        // The asserts expect no state before subscribe and ONLINE as soon as subscribe returns.
        assertNull(screen.getConnectionState());
        Inbox inbox = new Inbox();
        screen.subscribe(inbox);
        assertEquals("ONLINE", screen.getConnectionState());

        IPublisher publisher = factory("Player").createPublisher();
        publisher.publish("ads.play", "adserver", "{\"Ad\":7}", "corr-1");

        IMessage message = inbox.next();
        assertEquals("ads.play", message.getRoutingKey());
        assertEquals("{\"Ad\":7}", body(message));
        // {"Ad":7} is 8 bytes: two braces, the quoted four-character key, the colon and the digit.
        assertEquals(8, message.getBodySize());
        assertEquals("corr-1", message.getCorrelationId());
        // Registrations are listed in connection order, Screen first since it subscribed before
        // Player made its publisher.
        assertEquals(Arrays.asList("Connect Screen", "Connect Player"), _service.getRegistrations());
    }

    @Test
    public void closedSubscriberGetsNoMoreMessagesWhileTheOthersDo() throws Exception {
        ChannelFactory screen = factory("Screen");
        Inbox closed = new Inbox();
        Inbox open = new Inbox();
        // The subscription returned by subscribe is closed at once, before anything is published.
        screen.subscribe(closed).close();
        screen.subscribe(open);

        factory("Player").createPublisher().publish("ads.log", "adserver", "hello");

        IMessage message = open.next();
        assertEquals("hello", body(message));
        // The two-argument publish passes no correlation id, yet the received message is expected
        // to carry one.
        assertNotNull(message.getCorrelationId());
        // the channel hands a message to all its consumers in one go: the closed one is past
        assertTrue(closed.messages.isEmpty());
    }

    @Test
    public void droppedConnectionIsFollowedByAReconnectAndSendingGoesOn() throws Exception {
        ChannelFactory screen = factory("Screen");
        Inbox inbox = new Inbox();
        screen.subscribe(inbox);
        ChannelFactory player = factory("Player");
        IPublisher publisher = player.createPublisher();

        // The service cuts every open connection; both factories are expected to reconnect on
        // their own, which the service records as Reconnect entries.
        _service.dropConnections();

        long deadline = System.currentTimeMillis() + 10000;
        List<String> registrations;
        // Polls every 50 ms for up to 10 s until both reconnects are registered and both factories
        // report ONLINE again; the asserts below print the registrations if one is missing.
        do {
            Thread.sleep(50);
            registrations = _service.getRegistrations();
        } while (!(registrations.contains("Reconnect Screen") && registrations.contains("Reconnect Player")
                && "ONLINE".equals(screen.getConnectionState()) && "ONLINE".equals(player.getConnectionState()))
                && System.currentTimeMillis() < deadline);
        assertTrue(registrations.toString(), registrations.contains("Reconnect Screen"));
        assertTrue(registrations.toString(), registrations.contains("Reconnect Player"));

        // The publisher made before the drop is reused, so it has to work over the new connection.
        publisher.publish("ads.play", "adserver", "after the drop");
        assertEquals("after the drop", body(inbox.next()));
    }

    /**
     * Runs openssl in dir with stderr merged into stdout and all output discarded; only a zero
     * exit status is checked.
     */
    private static void openssl(Path dir, String... arguments) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("openssl"));
        command.addAll(Arrays.asList(arguments));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, process.waitFor());
    }

    @Test
    public void fixedSslAcceptsATrustedServerCertificateWithoutExtensions() throws Exception {
        // a version 1 certificate for localhost: it has no extensions at all
        Path dir = Files.createTempDirectory("wss");
        // Makes a new 2048-bit RSA key without a passphrase and a request for CN=localhost; the
        // x509 step then self-signs it for 2 days.
        openssl(dir, "req", "-new", "-newkey", "rsa:2048", "-nodes", "-keyout", "key.pem", "-subj", "/CN=localhost", "-out", "cert.csr");
        openssl(dir, "x509", "-req", "-in", "cert.csr", "-signkey", "key.pem", "-days", "2", "-out", "cert.pem");
        Certificate certificate;
        try (InputStream pem = Files.newInputStream(dir.resolve("cert.pem"))) {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(pem);
        }
        // Strips the PEM header and footer lines and all whitespace, leaving the Base64 body that
        // is decoded as a PKCS#8 key below.
        String key = new String(Files.readAllBytes(dir.resolve("key.pem")), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
        char[] password = "secret".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // load(null, null) initialises an empty in-memory key store.
        keys.load(null, null);
        keys.setKeyEntry("server", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key))),
                password, new Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext server = SSLContext.getInstance("TLS");
        // Null trust managers and random source leave those to the defaults; the server only needs
        // its own key.
        server.init(keyManagers.getKeyManagers(), null, null);

        // the default trust store holds the certificate for the length of the test
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", certificate);
        Path trustStore = dir.resolve("trusted.p12");
        try (OutputStream out = Files.newOutputStream(trustStore)) {
            trusted.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        // Binds to loopback with a backlog of one; the client URL uses localhost so the host name
        // matches the certificate's CN.
        try (ServerSocket socket = server.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ChannelFactory factory = new ChannelFactory("Player", "wss://localhost:" + socket.getLocalPort() + "/messaging",
                    new ObjectMapper(), new TestLog("Player"));
            // setFixSsl is called before subscribe so the connection attempt uses it.
            factory.setFixSsl();
            // subscribe runs on a daemon thread so the test thread can accept and handshake
            // meanwhile, and a stuck subscribe does not keep the JVM alive.
            Thread subscribing = new Thread(() -> factory.subscribe(new Inbox()));
            subscribing.setDaemon(true);
            subscribing.start();

            // accept gives up with a SocketTimeoutException after 10 s if the factory never
            // connects.
            socket.setSoTimeout(10000);
            try (SSLSocket client = (SSLSocket) socket.accept()) {
                // ends with an exception when the client refuses the certificate
                client.startHandshake();
            }
        } finally {
            // Cleared whether or not the handshake succeeded, so later tests see the JVM's normal
            // trust store settings.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }
}
