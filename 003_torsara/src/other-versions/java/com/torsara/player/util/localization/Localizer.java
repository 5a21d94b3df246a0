/*
 * Loads a JSON file of translations keyed by language and answers text lookups for one chosen
 * language. initialize reads languages.txt through the injected resolver, keeps the English table
 * as a fallback, and picks the requested table when the file has it. get looks a key up in the
 * chosen table, then in the English table. It returns an empty string when neither has the key or
 * nothing was loaded.
 */
package com.torsara.player.util.localization;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.ILocalizer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Localizer implements ILocalizer {

    private static final String DEFAULT_LANGUAGE = "English";
    private static final String CHAR_SET = "UTF-8";
    private static final String LANGUAGE_FILE = "languages.txt";

    private final FileHandleResolver _resolver;
    private final ObjectMapper _mapper;
    private final ILog _log;

    private Map<String, String> _translations;
    private Map<String, String> _defaultTranslations;

    @Inject
    public Localizer(FileHandleResolver resolver, ObjectMapper mapper, ILog log) {
        _resolver = resolver;
        _mapper = mapper;
        _log = log.getSubLog(this);
    }

    /**
     * Initializes at once; the injected constructor leaves both tables null until initialize is
     * called, and get returns "" until then.
     */
    public Localizer(FileHandleResolver resolver, ObjectMapper mapper, ILog log, String language) {
        this(resolver, mapper, log);
        initialize(language);
    }

    @SuppressWarnings("unchecked")
    public void initialize(String language) {
        Map<String, Object> languages = readLanguageFile();
        _defaultTranslations = (Map<String, String>) languages.get(DEFAULT_LANGUAGE);

        // English, or a language absent from the file, selects the English table itself, so both
        // fields point at the same map. Each language entry must be a JSON object, or this cast
        // fails.
        _translations = (!language.equals(DEFAULT_LANGUAGE) && languages.containsKey(language)) ?
                (Map<String, String>) languages.get(language) :
                _defaultTranslations;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readLanguageFile() {
        try {
            FileHandle languageFile = _resolver.resolve(LANGUAGE_FILE);
            String json = languageFile.readString(CHAR_SET);
            // Parses the whole file as one object whose top-level keys are language names.
            return _mapper.readValue(json, new TypeReference<HashMap<String, Object>>(){});
        }
        catch(Exception e) {
            _log.warn("Unable to read language file.");
            // On any read or parse error the empty map leaves both tables null.
            return Collections.emptyMap();
        }
    }

    @Override
    public String get(String key) {
        String translation = "";
        // Example: if the chosen table lacks "ok" but English has it, get("ok") returns the
        // English text; if English lacks it too, the result is "".
        if(_translations != null) {
            translation = _translations.get(key);
            //get default translation
            return translation == null ? getDefaultTranslation(key) : translation;
        }
        return translation;
    }

    private String getDefaultTranslation(String key) {
        String defaultTranslation = "";
        if(_defaultTranslations != null) {
            defaultTranslation = _defaultTranslations.get(key);
            if (defaultTranslation == null) {
                defaultTranslation = "";
            }
        }
        return defaultTranslation;
    }
}
