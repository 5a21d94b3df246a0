package com.torsara.utilities;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void readsTheDeviceRowAndTheCardId() throws Exception {
        Context context = DeviceApps.install("production");

        new Utilities(context);

        assertEquals("edu-17", Utilities.getEduId());
        assertEquals("token-17", Utilities.getEduToken());
        assertEquals("Lobby screen", Utilities.getEduName());
        assertEquals("TV-2", Utilities.getTvSet());
        assertEquals("production", Utilities.getEduEnvironment());
        assertEquals("Europe/Oslo", Utilities.getTimeZone());
        // This block-device file exists only on some hosts; without it getSdId gives null and logs
        // an error under the Utilities tag.
        File cid = new File("/sys/block/mmcblk0/device/cid");
        if (cid.exists()) {
            assertEquals(new String(Files.readAllBytes(cid.toPath())).trim(), Utilities.getSdId());
        } else {
            assertNull(Utilities.getSdId());
            assertTrue(DeviceApps.logged("Utilities", "[Method: getCId]Unknown error."));
        }
    }

    @Test
    public void packageIdIsTheProcessIdThatPsShows() throws Exception {
        // A name unique enough for the temp directory, such as u12345678, since nanoTime modulo
        // 100000000 keeps at most eight digits.
        File program = new File(System.getProperty("java.io.tmpdir"), "u" + System.nanoTime() % 100000000);
        // The rival makes a substring match on the name fail the test, because it could return the
        // rival's id instead.
        File longer = new File(program.getPath() + "b"); // its name contains the package's
        // A copy of /bin/sleep runs under its own name, so ps lists it by that name; this needs a
        // Unix host.
        Files.copy(new File("/bin/sleep").toPath(), program.toPath());
        Files.copy(program.toPath(), longer.toPath());
        program.setExecutable(true);
        longer.setExecutable(true);
        // Each process sleeps twenty seconds, outliving the assertions; the finally block ends
        // both.
        Process process = new ProcessBuilder(program.getPath(), "20").start();
        Process rival = new ProcessBuilder(longer.getPath(), "20").start();
        try {
            assertEquals(String.valueOf(process.pid()), Utilities.getPackageId(program.getName()));
            // A name that matches no running process gives null.
            assertNull(Utilities.getPackageId(program.getName() + "x"));
        } finally {
            process.destroy();
            rival.destroy();
            program.delete();
            longer.delete();
        }
    }

    @Test
    public void readsWifiMemoryAndStorage() throws Exception {
        Context context = DeviceApps.install("production");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Lobby");
        shadowOf(info).setRssi(-61);
        shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.40.12"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 300 MiB in bytes; the getter is expected to report it in kB, that is 300 * 1024 =
        // 307200.
        memory.availMem = 300 * 1024 * 1024;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The counts are 1000 blocks in total, 400 free and 250 available. The expected sizes use
        // the total and the available count, not the free one, times BLOCK_SIZE and divided by
        // 1024 to get kB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 250);

        new Utilities(context);

        // The expected SSID has double quotes around the name that was set.
        assertEquals("\"Lobby\"", Utilities.getSsid());
        assertEquals(-61, Utilities.getRssi());
        assertEquals("0a:1b:2c:3d:4e:5f", Utilities.getMac());
        assertEquals("192.168.40.12", Utilities.getIpAddress());
        assertEquals(300 * 1024, Utilities.getAndroidAvailableMemory());
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE / 1024, Utilities.getTotalInternalStorageSize());
        assertEquals(250L * ShadowStatFs.BLOCK_SIZE / 1024, Utilities.getAvailableInternalStorageSize());
        // No shadow sets these, so only consistency is checked: available memory is positive and
        // at most the total, and CPU use is a fraction from 0 to 1.
        long total = Utilities.getLinuxTotalMemory();
        long available = Utilities.getLinuxAvailableMemory();
        assertTrue(total + " kB total, " + available + " kB available", available > 0 && available <= total);
        float cpu = Utilities.getCpuUsage();
        assertTrue("cpu " + cpu, cpu >= 0f && cpu <= 1f);
    }

    @Test
    public void versionRowIsInsertedThenUpdated() throws Exception {
        final Context context = DeviceApps.install("production");
        new Utilities(context);
        final String application = context.getPackageName();

        // The first call inserts a row with VERSION 1 for this package.
        Utilities.updateVersionDatabase();
        DeviceApps.await(() -> Integer.valueOf(1).equals(DeviceApps.version(context, application)));

        ContentValues older = new ContentValues();
        older.put("VERSION", 0);
        // A null selection sets VERSION 0 in every row, as though an older version were recorded;
        // the next call has to raise it back to 1.
        context.getContentResolver().update(DeviceApps.APPS, older, null, null);
        Utilities.updateVersionDatabase();
        DeviceApps.await(() -> Integer.valueOf(1).equals(DeviceApps.version(context, application)));

        // One row after both calls shows the second call updated the existing row rather than
        // inserting another one.
        assertEquals(1, context.getContentResolver().query(DeviceApps.APPS, null, null, null, null).getCount());
    }

    @Test
    public void aliveHeartbeatIsBroadcastEverySecond() throws Exception {
        new Utilities(DeviceApps.install("production"));

        Utilities.sendAliveHeartbeat(new Intent("com.torsara.test.ALIVE"));

        // Two broadcasts within await's five seconds show that the intent repeats instead of being
        // sent once.
        DeviceApps.await(() -> DeviceApps.broadcasts("com.torsara.test.ALIVE") >= 2);
    }
}
