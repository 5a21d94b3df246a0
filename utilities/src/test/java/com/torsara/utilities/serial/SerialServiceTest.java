/*
 * Starts a Robolectric-built SerialService subclass against pseudo-terminals that socat links at
 * /dev/ttyUSB0 and /dev/ttyUSB1, and checks what startUp and end do with them. Before each test
 * link() starts one socat per device path, waits until both ends exist and records the process and
 * both paths; after each test every socat is stopped and every link deleted.
 * RecordingSerialService gathers the bytes handed to onDataReceived so a test can wait for them,
 * and stty reads a line setting of the device. The tests cover data arriving, the read thread
 * ending on hang-up, the path being free after end, and restarting an ended service.
 */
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the serial service against a pseudo-terminal whose one end stands at /dev/ttyUSB0
 * for the length of each test (socat links the two ends; the test writes to the other).
 * A spare one stands at /dev/ttyUSB1, so that no startUp finds no free device (SerialPort
 * would then chmod the working directory).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SerialApplication.class)
public class SerialServiceTest {

    private static final File DEVICE = new File("/dev/ttyUSB0");
    private static final File SPARE = new File("/dev/ttyUSB1");

    /** Collects what its read threads hand over. */
    public static class RecordingSerialService extends SerialService {
        /**
         * Guarded by the service's monitor: onDataReceived and awaitReceived are both
         * synchronized.
         */
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();

        @Override
        public IBinder onBind(Intent intent) {
            // No binder is offered; the tests call the service's methods directly.
            return null;
        }

        @Override
        protected synchronized void onDataReceived(int device, byte[] buffer, int size) {
            received.write(buffer, 0, size);
            // Wakes awaitReceived so it rechecks the byte count at once instead of after its 100
            // ms wait.
            notifyAll();
        }

        /**
         * wait releases the monitor so onDataReceived can append meanwhile; after at least length
         * bytes or 5 s it returns whatever arrived, so a short read shows in the caller's
         * assertEquals.
         */
        synchronized String awaitReceived(int length) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (received.size() < length && System.currentTimeMillis() < end) {
                wait(100);
            }
            return new String(received.toByteArray(), StandardCharsets.US_ASCII);
        }
    }

    /**
     * The device has to grant at least these bits after startUp; containsAll allows more.
     */
    private static final Set<PosixFilePermission> READ_WRITE_FOR_ALL = PosixFilePermissions.fromString("rw-rw-rw-");

    private final List<Process> socats = new ArrayList<>();
    private final List<File> links = new ArrayList<>();
    private File peer;

    @Before
    public void linkPseudoTerminals() throws Exception {
        peer = link(DEVICE);
        link(SPARE);
        DeviceApps.install("development");
    }

    private File link(File device) throws Exception {
        // The peer sits in the temp directory with a nanoTime suffix, so names from different runs
        // do not collide.
        File other = new File(System.getProperty("java.io.tmpdir"), device.getName() + "-peer-" + System.nanoTime());
        // rawer and echo=0 keep the line from altering or echoing bytes, so what the test writes
        // at one end arrives unchanged at the other.
        Process socat = new ProcessBuilder("socat", "pty,rawer,echo=0,link=" + device, "pty,rawer,echo=0,link=" + other)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        // Recorded before the wait, so removePseudoTerminals cleans up even when the wait fails.
        socats.add(socat);
        links.add(device);
        links.add(other);
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for both paths; a socat that has already exited fails the test at once.
        while (!device.exists() || !other.exists()) {
            if (!socat.isAlive() || System.currentTimeMillis() > end) {
                fail("socat did not link " + device + " and " + other);
            }
            Thread.sleep(20);
        }
        return other;
    }

    @After
    public void removePseudoTerminals() throws Exception {
        for (Process socat : socats) {
            // destroy asks socat to end; if it has not exited after 5 s it is killed.
            socat.destroy();
            if (!socat.waitFor(5, TimeUnit.SECONDS)) {
                socat.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            }
        }
        for (File link : links) {
            // deleteIfExists tolerates links that are already gone.
            Files.deleteIfExists(link.toPath());
        }
    }

    private static String stty(String setting) throws Exception {
        // stty -F with one setting such as speed prints that setting's value on one line, which is
        // returned.
        Process stty = new ProcessBuilder("stty", "-F", DEVICE.getPath(), setting).start();
        try (BufferedReader output = new BufferedReader(new InputStreamReader(stty.getInputStream()))) {
            String line = output.readLine();
            // Fails the test if stty has not exited within 5 s.
            assertTrue(stty.waitFor(5, TimeUnit.SECONDS));
            return line;
        }
    }

    @Test
    public void bytesWrittenToTheDeviceArriveInOnDataReceived() throws Exception {
        RecordingSerialService service = Robolectric.buildService(RecordingSerialService.class).create().get();
        // stty below then confirms that the baud rate of 115200 reached the device.
        service.startUp(115200, 1);

        // startUp returns once the chmod has run
        assertTrue(Files.getPosixFilePermissions(DEVICE.toPath()).containsAll(READ_WRITE_FOR_ALL));
        assertEquals("115200", stty("speed"));
        try (FileOutputStream other = new FileOutputStream(peer)) {
            // 15 ASCII bytes: four for PING, one space and ten digits, the length awaitReceived
            // waits for.
            other.write("PING 0123456789".getBytes(StandardCharsets.US_ASCII));
            assertEquals("PING 0123456789", service.awaitReceived(15));
        } finally {
            // end runs even if the read fails, so the device is released before teardown.
            service.end();
        }
    }

    @Test
    public void readThreadEndsWhenTheDeviceHangsUp() throws Exception {
        RecordingSerialService service = Robolectric.buildService(RecordingSerialService.class).create().get();
        service.startUp(9600, 1);
        // _serialDeviceArray is reached directly because the test sits in the same package.
        Thread readThread = service._serialDeviceArray.get(0).getReadThread();

        // the device's other end goes away: reads give the end of the stream
        socats.get(0).destroy();
        // join returns after at most 5 s either way; the isAlive check tells whether the thread
        // really ended.
        readThread.join(5000);
        assertFalse(readThread.isAlive());
        service.end();
    }

    @Test
    public void endFreesThePathForTheNextStartUp() throws Exception {
        RecordingSerialService first = Robolectric.buildService(RecordingSerialService.class).create().get();
        RecordingSerialService second = Robolectric.buildService(RecordingSerialService.class).create().get();
        first.startUp(9600, 1);
        assertEquals(DEVICE.getPath(), first._serialDeviceArray.get(0).getSerialPort().getPath());

        // The second startUp runs only after end, and the assertion checks it gets the same path
        // rather than the spare.
        first.end();
        second.startUp(9600, 1);

        assertEquals(DEVICE.getPath(), second._serialDeviceArray.get(0).getSerialPort().getPath());
        assertTrue(second._serialDeviceArray.get(0).getReadThread().isAlive());
        second.end();
    }

    @Test
    public void anEndedServiceStartsUpAgainAndIsDestroyed() throws Exception {
        ServiceController<RecordingSerialService> controller = Robolectric.buildService(RecordingSerialService.class).create();
        RecordingSerialService service = controller.get();
        service.startUp(9600, 1);
        service.end();
        // end empties the device list, so the next startUp starts from an empty one.
        assertTrue(service._serialDeviceArray.isEmpty());

        service.startUp(9600, 1);
        assertEquals(DEVICE.getPath(), service._serialDeviceArray.get(0).getSerialPort().getPath());
        service.end();
        // destroy runs after the second end, so destroying an already ended service must not
        // throw.
        controller.destroy();
    }
}
