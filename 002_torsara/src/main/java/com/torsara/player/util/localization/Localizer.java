package com.torsara.player.util.localization;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.ILocalizer;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Object used for localizing text.
 * This class looks at a language json file. Text references are looked up from the json and replaced
 * with the localized strings depending on the current language.
 * <p/>
 * <p/>
 * Reads a JSON file with the following format:
 * <pre>
 * {
 *    "language1": {
 *        "key1": "value1",
 *        "key2": "value2"
 *    },
 *    "language2": {
 *        "key1": "value1_language_2"
 *    }
 * }
 * </pre>
 */
@Singleton
public class Localizer implements ILocalizer {

	/**
	 * This must match the top-level key in the JSON exactly; it supplies the fallback strings.
	 */
	private static final String DEFAULT_LANGUAGE = "English";
	private static final String CHAR_SET = "UTF-8";
	private static final String LANGUAGE_FILE = "languages.txt";

	private final FileHandleResolver _resolver;
	private final ObjectMapper _mapper;
	final private ILog _log;

	private String _language;
	private Map<String, String> _translations;
	private Map<String, String> _defaultTranslations;

	@Inject
	public Localizer(FileHandleResolver resolver, ObjectMapper mapper, ILog log) {
		_resolver = resolver;
		_mapper = mapper;
		_log = log.getSubLog(this);

		// Both maps start empty, so get returns "" for any key before a language is loaded.
		_defaultTranslations = new HashMap<String, String>();
		_translations = new HashMap<String, String>();
	}

	public Localizer(FileHandleResolver resolver, ObjectMapper mapper, ILog log, String language) {
		this(resolver, mapper, log);
		initialize(language);
	}

	public void initialize(String language) {
		addTranslations(_resolver, language);
	}

	/**
	 * Initializes all the available language translations with current language value within translation file.
	 *
	 * @param resolver
	 * The resolver used to determine file location
	 * @param language
	 * The current / desired language value from device
	 */
	public void addTranslations(FileHandleResolver resolver, String language) {
		// Entries are added with putAll, so a second call merges: later keys overwrite, and keys
		// only in the earlier language remain. The language is recorded even if the file cannot be
		// read.
		_language = language;
		Map<String, Object> languages = readLanguageFile(resolver);
		// Each top-level value must be a JSON object; any other value makes this cast throw
		// ClassCastException.
		Map<String, String> defaultTranslations = (Map<String, String>) languages.get(DEFAULT_LANGUAGE);
		// When the language is the default or absent from the file, the English map also fills
		// _translations; for example, a missing "French" yields English text.
		Map<String, String> additionalTranslations = (!language.equals(DEFAULT_LANGUAGE)) && languages.containsKey(language)
				? (Map<String, String>) languages.get(language): defaultTranslations;

		if (defaultTranslations != null) {
			_defaultTranslations.putAll(defaultTranslations);
		}
		if (additionalTranslations != null) {
			_translations.putAll(additionalTranslations);
		}
	}

	/**
	 * Reads language file.
	 * 
	 * @param resolver - File resolver
	 * @return Map of language names to Objects. The object values are maps of keys to translated strings.
	 */
	private Map<String, Object> readLanguageFile(FileHandleResolver resolver) {
		try {
			FileHandle languageFile = resolver.resolve(LANGUAGE_FILE);
			String json = languageFile.readString(CHAR_SET);
			// The TypeReference keeps the map type, and nested objects come back as maps of
			// strings.
			return _mapper.readValue(json, new TypeReference<HashMap<String, Object>>() { });
		} catch (JsonParseException e) {
			_log.warn("JSON Parse Exception while reading language file: %s", e.getMessage());
		} catch (Exception e) {
			_log.warn("Unable to read language file. Reason: %s", e.getMessage());
		}
		// An empty map leaves both translation maps unchanged.
		return Collections.emptyMap();
	}

	/**
	 * Find the given key and return the value associated with it in the current language.
	 * @param key - Name of the string to retrieve.
	 * @return - Value associated with the key.
	 */
	public String get(String key) {
		// Lookup order is the current language, then English, then "", so this never returns null.
		String translation = "";
		if (_translations != null) {
			translation = _translations.get(key);
			if (translation == null) {
				return getDefaultTranslation(key);
			}
		}
		return translation;
	}

	private String getDefaultTranslation(String key) {
		String defaultTranslation = "";
		if (_defaultTranslations != null) {
			defaultTranslation = _defaultTranslations.get(key);

			if (defaultTranslation == null) {
				defaultTranslation = "";
			}
		}
		return defaultTranslation;
	}

	public String getLanguage() {
		return _language;
	}
}
