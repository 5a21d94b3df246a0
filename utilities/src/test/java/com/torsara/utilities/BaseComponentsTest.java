/*
 * Shows that merely creating a BaseActivity or a BaseService reads the device row, loads the
 * settings for its environment, and records version 1 of this package in the version table.
 * Settings are cleared before each test, so any value found can only come from that creation.
 */
package com.torsara.utilities;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseComponentsTest {

    @Before
    public void forgetSettings() {
        // AppSettings is static, so without this reset a value left by an earlier test could
        // satisfy the assertions.
        AppSettings.setProperties(new Properties());
    }

    @Test
    public void activityCreationLoadsDeviceVersionAndSettings() throws Exception {
        final Context context = DeviceApps.install("production");

        Robolectric.buildActivity(BaseActivity.class).create();

        assertEquals("Lobby screen", Utilities.getEduName());
        assertEquals("queue.example", AppSettings.getString("rabbit_server"));
        // The version row may appear after create returns, so it is polled for up to five seconds.
        DeviceApps.await(() -> Integer.valueOf(1).equals(DeviceApps.version(context, context.getPackageName())));
    }

    @Test
    public void serviceCreationLoadsDeviceVersionAndSettings() throws Exception {
        final Context context = DeviceApps.install("development");

        Robolectric.buildService(BaseService.class).create();

        assertEquals("edu-17", Utilities.getEduId());
        assertEquals("dev-api.example", AppSettings.getString("rabbit_server"));
        DeviceApps.await(() -> Integer.valueOf(1).equals(DeviceApps.version(context, context.getPackageName())));
    }
}
