/*
 * Checks that Configuration lays environment-specific values over shared defaults and reads them
 * as string, int, long or boolean, that Environment.fromString picks the environment, and that
 * EndpointProvider joins endpoint paths onto the base URLs of the configured environment.
 */
package com.torsara.utilities.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torsara.utilities.EndpointProvider;

import org.junit.Test;

public class ConfigurationTest {

    @Test
    public void environmentValuesOverrideTheDefaults() {
        Configuration development = new Configuration("1.2", Environment.Development);

        // The version given to the constructor is read back under the "version" key.
        assertEquals("1.2", development.getString("version"));
        assertEquals("Player", development.getString("app_name"));
        assertEquals(30000, development.getInt("rabbit_timeout"));
        assertEquals(5672, development.getInt("rabbit_port"));
        assertFalse(development.getBoolean("rabbit_ssl"));

        // Production overrides the port and SSL flag while keeping the shared keys; getLong reads
        // the same port key as a long.
        Configuration production = new Configuration("1.2", Environment.Production);
        assertEquals(5671, production.getLong("rabbit_port"));
        assertTrue(production.getBoolean("rabbit_ssl"));
        assertEquals("Heartbeat", production.getString("HeartbeatMessage"));
    }

    @Test
    public void environmentIsReadCaseInsensitivelyAndDefaultsToProduction() {
        assertEquals(Environment.Staging, Environment.fromString("STAGING"));
        assertEquals(Environment.Development, Environment.fromString("development"));
        // A name matching no environment, and null, both fall back to Production instead of
        // failing.
        assertEquals(Environment.Production, Environment.fromString("qa"));
        assertEquals(Environment.Production, Environment.fromString(null));
    }

    @Test
    public void endpointsAreBuiltOnTheirBaseUrls() {
        // Staging uses separate base URLs for the API and for the social service.
        EndpointProvider endpoints = new EndpointProvider(new Configuration("1", Environment.Staging));

        assertEquals("https://staging-api.example/v1/player/connect", endpoints.getConnectEndpoint());
        assertEquals("https://staging-api.example/v1/edumonitoring/edumonitoring/message/send",
                endpoints.getSendMessageEndpoint());
        assertEquals("https://staging-social.example/v1/feedrequest", endpoints.getSocialFeedEndpoint());
        // The social base URL follows the environment: Development gives the dev host.
        assertEquals("https://dev-social.example/v1/feedrequest",
                new EndpointProvider(new Configuration("1", Environment.Development)).getSocialFeedEndpoint());
    }
}
