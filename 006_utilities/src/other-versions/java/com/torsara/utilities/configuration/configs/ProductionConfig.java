/*
 * Returns a new list of string settings on each call, so callers may change it freely. It holds
 * the server, SSL flag and port 5671 (the standard AMQP-over-TLS port), plus base, messaging (a
 * wss endpoint) and monitoring endpoints.
 */
package com.torsara.utilities.configuration.configs;

import com.torsara.utilities.configuration.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class ProductionConfig {
    public List<KeyValuePair> getConfig() {
        List<KeyValuePair> config = new ArrayList<KeyValuePair>();
        config.add(new KeyValuePair("rabbit_server", "rabbit.signage.example"));
        config.add(new KeyValuePair("rabbit_ssl", "true"));
        config.add(new KeyValuePair("rabbit_port", "5671"));
        config.add(new KeyValuePair("base_endpoint", "https://adservernet.signage.example/v1/"));
        config.add(new KeyValuePair("messaging_endpoint", "wss://messaging.signage.example/v1/messaging"));
        config.add(new KeyValuePair("monitoring_endpoint", "https://monitoring.signage.example/v1/edumonitoring/"));

        return config;
    }
}
