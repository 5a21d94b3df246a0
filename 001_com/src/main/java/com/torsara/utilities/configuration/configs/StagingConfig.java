/*
 * Supplies the staging settings, laid out like the production list: rabbit_ssl true on port 5671
 * plus the four service root URLs. Configuration loads them after the defaults.
 */
package com.torsara.utilities.configuration.configs;

import com.torsara.utilities.configuration.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class StagingConfig {

    public List<KeyValuePair> getConfig() {
        List<KeyValuePair> config = new ArrayList<>();
        // The rabbit server is given as a raw IP address rather than a host name, unlike the other
        // environments.
        config.add(new KeyValuePair("rabbit_server", "203.0.113.10"));
        config.add(new KeyValuePair("rabbit_ssl", "true"));
        config.add(new KeyValuePair("rabbit_port", "5671"));

        config.add(new KeyValuePair("base_endpoint", "https://staging-api.example/v1/"));
        config.add(new KeyValuePair("messaging_endpoint", "wss://staging-messaging.example/v1/messaging"));
        config.add(new KeyValuePair("monitoring_endpoint", "https://staging-api.example/v1/edumonitoring/edumonitoring/"));
        config.add(new KeyValuePair("social_endpoint", "https://staging-social.example/v1/"));
        return config;
    }

}
