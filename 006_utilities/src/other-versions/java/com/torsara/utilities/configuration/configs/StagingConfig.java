/*
 * Returns a new list on each call with the same six keys as the production list: server, SSL flag,
 * port 5671 and the base, messaging and monitoring endpoints. Here the server entry is a numeric
 * address rather than a host name.
 */
package com.torsara.utilities.configuration.configs;

import com.torsara.utilities.configuration.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class StagingConfig {
    public List<KeyValuePair> getConfig() {
        List<KeyValuePair> config = new ArrayList<KeyValuePair>();
        config.add(new KeyValuePair("rabbit_server", "203.0.113.45"));
        config.add(new KeyValuePair("rabbit_ssl", "true"));
        config.add(new KeyValuePair("rabbit_port", "5671"));
        config.add(new KeyValuePair("base_endpoint", "https://staging-adserver.signage.example/v1/"));
        config.add(new KeyValuePair("messaging_endpoint", "wss://staging-messaging.signage.example/v1/messaging"));
        config.add(new KeyValuePair("monitoring_endpoint", "https://staging-adserver.signage.example/v1/edumonitoring/edumonitoring/"));

        return config;
    }
}
