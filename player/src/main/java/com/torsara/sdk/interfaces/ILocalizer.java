package com.torsara.sdk.interfaces;

/**
 * The strings of a hosted game in the current language.
 */
public interface ILocalizer {
    /**
     * In Localizer, a key with no string gives an empty string, not null.
     */
    String get(String key);

    String getLanguage();
}
