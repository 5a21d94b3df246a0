package com.torsara.utilities.serial;

import android.content.Intent;
import android.os.IBinder;

import com.torsara.utilities.DeviceApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the serial service against a pseudo-terminal whose one end stands at /dev/ttyUSB0
 * for the length of each test (socat links the two ends; the test writes to the other).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SerialApplication.class)
public class SerialServiceTest {

    private static final File DEVICE = new File("/dev/ttyUSB0");

    /** Collects what its read threads hand over. */
    public static class RecordingSerialService extends SerialService {
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        protected synchronized void onDataReceived(int device, byte[] buffer, int size) {
            received.write(buffer, 0, size);
            notifyAll();
        }

        synchronized String awaitReceived(int length) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (received.size() < length && System.currentTimeMillis() < end) {
                wait(100);
            }
            return new String(received.toByteArray(), StandardCharsets.US_ASCII);
        }
    }

    private static final Set<PosixFilePermission> READ_WRITE_FOR_ALL = PosixFilePermissions.fromString("rw-rw-rw-");

    private Process socat;
    private File peer;

    @Before
    public void linkPseudoTerminal() throws Exception {
        peer = new File(System.getProperty("java.io.tmpdir"), "ttyUSB0-peer-" + System.nanoTime());
        socat = new ProcessBuilder("socat", "pty,rawer,echo=0,link=" + DEVICE, "pty,rawer,echo=0,link=" + peer)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        long end = System.currentTimeMillis() + 5000;
        while (!DEVICE.exists() || !peer.exists()) {
            if (!socat.isAlive() || System.currentTimeMillis() > end) {
                fail("socat did not link " + DEVICE + " and " + peer);
            }
            Thread.sleep(20);
        }
        DeviceApps.install("development");
    }

    @After
    public void removePseudoTerminal() throws Exception {
        socat.destroy();
        if (!socat.waitFor(5, TimeUnit.SECONDS)) {
            socat.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
        }
        Files.deleteIfExists(DEVICE.toPath());
        Files.deleteIfExists(peer.toPath());
    }

    private static String stty(String setting) throws Exception {
        Process stty = new ProcessBuilder("stty", "-F", DEVICE.getPath(), setting).start();
        try (BufferedReader output = new BufferedReader(new InputStreamReader(stty.getInputStream()))) {
            String line = output.readLine();
            assertTrue(stty.waitFor(5, TimeUnit.SECONDS));
            return line;
        }
    }

    @Test
    public void bytesWrittenToTheDeviceArriveInOnDataReceived() throws Exception {
        RecordingSerialService service = Robolectric.buildService(RecordingSerialService.class).create().get();
        service.startUp(115200, 1);

        DeviceApps.await(() -> Files.getPosixFilePermissions(DEVICE.toPath()).containsAll(READ_WRITE_FOR_ALL));
        assertEquals("115200", stty("speed"));
        try (FileOutputStream other = new FileOutputStream(peer)) {
            other.write("PING 0123456789".getBytes(StandardCharsets.US_ASCII));
            assertEquals("PING 0123456789", service.awaitReceived(15));
        } finally {
            service.end();
        }
    }

    @Test
    public void endFreesThePathForTheNextStartUp() throws Exception {
        RecordingSerialService first = Robolectric.buildService(RecordingSerialService.class).create().get();
        RecordingSerialService second = Robolectric.buildService(RecordingSerialService.class).create().get();
        first.startUp(9600, 1);
        try {
            second.startUp(9600, 1);
            fail("a second service opened the port in use");
        } catch (IOException expected) {
            // no free /dev/ttyUSBn while the first service holds it
        }

        first.end();
        second.startUp(9600, 1);

        assertEquals(DEVICE.getPath(), second._serialDeviceArray.get(0).getSerialPort().getPath());
        assertTrue(second._serialDeviceArray.get(0).getReadThread().isAlive());
        second.end();
    }
}
