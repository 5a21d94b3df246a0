/*
 * Holds string settings in one map, filled once in the constructor. The version argument goes in
 * first, then every DefaultConfig pair, then the pairs for the chosen environment, and each put
 * replaces any earlier value with the same key. The typed getters parse the stored string again on
 * every call.
 */
package com.torsara.utilities.configuration;

import com.torsara.utilities.configuration.configs.DefaultConfig;
import com.torsara.utilities.configuration.configs.DevelopmentConfig;
import com.torsara.utilities.configuration.configs.ProductionConfig;
import com.torsara.utilities.configuration.configs.StagingConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Configuration {

    private final Map<String, String> _config = new HashMap<>();

    /**
     * The put order matters: a default or environment entry named version would replace the
     * constructor argument.
     */
    public Configuration(String version, Environment environment) {
        _config.put("version", version);
        loadProperties();
        loadSecondaryProperties(environment);
    }

    private void loadProperties() {
        for (KeyValuePair property : new DefaultConfig().getConfig()) {
            _config.put(property.getKey(), property.getValue());
        }
    }

    // Environment-specific values are applied after the defaults and override them.
    private void loadSecondaryProperties(Environment environment) {
        List<KeyValuePair> properties = new ArrayList<>();

        switch (environment) {
            case Production:
                properties.addAll(new ProductionConfig().getConfig());
                break;
            case Staging:
                properties.addAll(new StagingConfig().getConfig());
                break;
            case Development:
                properties.addAll(new DevelopmentConfig().getConfig());
                break;
        }

        for (KeyValuePair property : properties) {
            _config.put(property.getKey(), property.getValue());
        }
    }

    /**
     * A missing key passes null to Integer.parseInt, which throws NumberFormatException; getLong
     * behaves the same with Long.parseLong.
     */
    public int getInt(String key) {
        return Integer.parseInt(_config.get(key));
    }

    public long getLong(String key) {
        return Long.parseLong(_config.get(key));
    }

    /**
     * Unlike the numeric getters, a missing key yields false, since Boolean.parseBoolean returns
     * false for null and for any text other than true in any letter case.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(_config.get(key));
    }

    public String getString(String key) {
        return _config.get(key);
    }

}
