package com.torsara.utilities;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void loadsDefaultsThenTheEnvironmentsFile() {
        Context context = DeviceApps.install("staging");
        // Reads the device row; without this, AppSettings has no environment to choose a file by.
        new Utilities(context);

        AppSettings.loadProperties(context);

        assertEquals("203.0.113.10", AppSettings.getString("rabbit_server"));
        assertEquals("https://staging-social.example/v1/", AppSettings.getString("social_endpoint"));
        assertEquals(5671, AppSettings.getInt("rabbit_port"));
        assertTrue(AppSettings.getBoolean("rabbit_ssl"));
        assertEquals(30000L, AppSettings.getLong("rabbit_timeout"));
        assertEquals("adserver", AppSettings.getString("rabbit_exchange"));
    }

    @Test
    public void unknownEnvironmentReadsDevelopmentAndItsValuesWin() {
        Context context = DeviceApps.install("qa");
        new Utilities(context);
        Properties config = new Properties();
        config.setProperty("rabbit_server", "from-default");
        config.setProperty("rabbit_exchange", "adserver");

        // Overlays the environment file on the properties passed in, changing that object in
        // place.
        AppSettings.loadSecondaryProperties(config, context.getAssets());

        assertEquals("dev-api.example", config.getProperty("rabbit_server"));
        assertEquals("false", config.getProperty("rabbit_ssl"));
        // The development file sets no rabbit_exchange, so the value given here survives.
        assertEquals("adserver", config.getProperty("rabbit_exchange"));
    }
}
