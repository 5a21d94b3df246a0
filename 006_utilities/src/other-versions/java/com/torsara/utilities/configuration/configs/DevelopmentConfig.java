/*
 * Returns a new list of string settings on each call: server, SSL flag, port 5671 (the standard
 * AMQP-over-TLS port, matching the SSL flag) and a base endpoint.
 */
package com.torsara.utilities.configuration.configs;

import com.torsara.utilities.configuration.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class DevelopmentConfig {
    public List<KeyValuePair> getConfig() {
        List<KeyValuePair> config = new ArrayList<KeyValuePair>();
        config.add(new KeyValuePair("rabbit_server", "dev-rabbit.signage.example"));
        config.add(new KeyValuePair("rabbit_ssl", "true"));
        config.add(new KeyValuePair("rabbit_port", "5671"));
        config.add(new KeyValuePair("base_endpoint", "https://dev-adservernet.signage.example/v1/"));
        return config;
    }
}
