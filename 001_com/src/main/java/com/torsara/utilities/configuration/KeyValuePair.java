/*
 * An immutable pair of a key string and a value string, each returned exactly as given, null
 * included.
 */
package com.torsara.utilities.configuration;

public class KeyValuePair {

    private final String _key;
    private final String _value;

    public KeyValuePair(String key, String value) {
        _key = key;
        _value = value;
    }

    public String getKey() {
        return _key;
    }

    public String getValue() {
        return _value;
    }
}
