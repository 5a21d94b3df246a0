package com.torsara.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torsara.stubs.provider.AppsProvider;
import com.torsara.stubs.provider.EduSetupProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Registers the stand-in device apps' providers for a test and gives it a device row. */
public final class DeviceApps {

    public static final Uri EDU_SETUP = Uri.parse("content://" + EduSetupProvider.AUTHORITY);
    public static final Uri APPS = Uri.parse("content://" + AppsProvider.AUTHORITY);

    private DeviceApps() {
    }

    /** Registers both providers and stores the device row with the given environment. */
    public static Context install(String environment) {
        Robolectric.setupContentProvider(EduSetupProvider.class, EduSetupProvider.AUTHORITY);
        Robolectric.setupContentProvider(AppsProvider.class, AppsProvider.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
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
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("VERSION")) : null;
        }
    }

    /** Waits up to five seconds for the condition. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
