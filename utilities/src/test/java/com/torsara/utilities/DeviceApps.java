package com.torsara.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.torsara.stubs.provider.AppsProvider;
import com.torsara.stubs.provider.EduSetupProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registers the stand-in device apps' providers for a test and gives it a device row. */
public final class DeviceApps {

    public static final Uri EDU_SETUP = Uri.parse("content://" + EduSetupProvider.AUTHORITY);
    public static final Uri APPS = Uri.parse("content://" + AppsProvider.AUTHORITY);

    private DeviceApps() {
    }

    /** Registers both providers and stores the device row with the given environment. */
    public static Context install(String environment) {
        // Robolectric resets providers between tests, so every test calls this before the device
        // row is read.
        Robolectric.setupContentProvider(EduSetupProvider.class, EduSetupProvider.AUTHORITY);
        Robolectric.setupContentProvider(AppsProvider.class, AppsProvider.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        // These are the values the tests expect Utilities to read back.
        ContentValues row = new ContentValues();
        row.put("EDU_ID", "edu-17");
        row.put("EDU_TOKEN", "token-17");
        row.put("EDU_NAME", "Lobby screen");
        row.put("TV_SET", "TV-2");
        row.put("ENVIRONMENT", environment);
        row.put("TIME_ZONE", "Europe/Oslo");
        context.getContentResolver().insert(EDU_SETUP, row);
        return context;
    }

    /** The VERSION of the application's row in the version table, or null. */
    public static Integer version(Context context, String application) {
        try (Cursor cursor = context.getContentResolver().query(APPS, null, "APPLICATION=?",
                new String[] { application }, null)) {
            // Null when the application has no row; the cursor is closed either way.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("VERSION")) : null;
        }
    }

    /** Whether a message starting with the text was logged under the tag. */
    public static boolean logged(String tag, String start) {
        // The tag must match exactly; the message only by its start.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /** How many intents with the action the application has broadcast. */
    public static int broadcasts(String action) {
        int count = 0;
        // Counts every broadcast the application made in this test, not only recent ones.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /** Waits up to five seconds for the condition. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Checked at least once, then every 20 ms; an exception from the condition ends the wait
        // at once.
        while (!condition.call()) {
            // Tested only after a failed check, so a condition that holds on the last check still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
