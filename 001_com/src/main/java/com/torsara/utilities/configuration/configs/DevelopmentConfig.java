/*
 * Supplies the development settings: a rabbit connection with rabbit_ssl false on port 5672, and
 * the four root URLs that EndpointProvider and others join relative paths onto. Configuration
 * applies these after the defaults.
 */
package com.torsara.utilities.configuration.configs;

import com.torsara.utilities.configuration.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class DevelopmentConfig {

    public List<KeyValuePair> getConfig() {
        List<KeyValuePair> config = new ArrayList<>();
        config.add(new KeyValuePair("rabbit_server", "dev-api.example"));
        config.add(new KeyValuePair("rabbit_ssl", "false"));
        config.add(new KeyValuePair("rabbit_port", "5672"));

        config.add(new KeyValuePair("base_endpoint", "https://dev-api.example/v1/"));
        config.add(new KeyValuePair("messaging_endpoint", "wss://dev-messaging.example/v1/messaging"));
        // The monitoring root repeats its edumonitoring segment, as the staging value does and the
        // production value does not.
        config.add(new KeyValuePair("monitoring_endpoint", "https://dev-api.example/v1/edumonitoring/edumonitoring/"));
        config.add(new KeyValuePair("social_endpoint", "https://dev-social.example/v1/"));
        return config;
    }

}
