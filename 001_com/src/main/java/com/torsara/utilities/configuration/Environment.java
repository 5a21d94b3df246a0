/*
 * Maps the three deployment names to enum values; fromString matches them case-insensitively and
 * falls back to Production.
 */
package com.torsara.utilities.configuration;

public enum Environment {
    Development("development"),
    Staging("staging"),
    Production("production");

    private final String _text;

    Environment(String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }

    public static Environment fromString(String value) {
        if (value != null) {
            for (Environment env : Environment.values()) {
                if (value.equalsIgnoreCase(env._text)) {
                    return env;
                }
            }
        }
        // Reached for null or for any unmatched text such as qa, so an unknown name selects the
        // production settings.
        return Environment.Production;
    }
}
