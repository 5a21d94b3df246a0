/*
 * Reads languages.txt as a JSON object whose top-level keys are language names, each mapping text
 * keys to translated strings. Lookups come from the chosen language and fall back to the English
 * table. Until initialize runs, get returns an empty string: the injected constructor leaves both
 * maps null, while the four-argument constructor initializes at once.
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
	
	private String _language;
	private Map<String, String> _translations;
	private Map<String, String> _defaultTranslations;
	
	@Inject
	public Localizer(final FileHandleResolver resolver, final ObjectMapper mapper, final ILog log) {
		_resolver = resolver;
		_mapper = mapper;
		_log = log.getSubLog(this);
	}
	
	public Localizer(final FileHandleResolver resolver, final ObjectMapper mapper, final ILog log, final String language) {
		this(resolver, mapper, log);
		initialize(language);
	}
	/**
	 * The language must be non-null. English itself, or a language absent from the file, shares
	 * the English map as both tables. If the file could not be read, the map is empty and both
	 * tables end up null.
	 */
	public void initialize(String language) {
		_language = language;
		final Map<String, Object> languages = readLanguageFile();
		
		_defaultTranslations = (Map<String, String>) languages.get(DEFAULT_LANGUAGE);
		_translations = !language.equals(DEFAULT_LANGUAGE) && languages.containsKey(language) ? 
				(Map<String, String>)languages.get(language) : 
					_defaultTranslations;
	}
	
	private Map<String, Object> readLanguageFile() {
		try {
			final FileHandle languageFile = _resolver.resolve(LANGUAGE_FILE);
			final String json = languageFile.readString(CHAR_SET);
			return _mapper.readValue(json, new TypeReference<HashMap<String, Object>>() {});
		} catch (Exception e) {
			_log.warn("Unable to read language file.");
			return Collections.emptyMap();
		}
	}
	
	/**
	 * Returns an empty string when no table is loaded. A key missing from the chosen language
	 * falls back to English, and then to an empty string.
	 */
	public String get(final String key) {
		String translation = "";
		if (null != _translations) {	
			translation = _translations.get(key);
			return translation == null ? getDefaultTranslation(key) : translation;
		}
		return translation;
	}
	
	/**
	 * Never returns null: a key absent from the English table, or a missing table, yields an empty
	 * string.
	 */
	private String getDefaultTranslation(String key) {
		String defaultTranslation = "";
		if (null != _defaultTranslations) {
			defaultTranslation = _defaultTranslations.get(key);
			if (null == defaultTranslation) {
				defaultTranslation = "";
			}
		}
		return defaultTranslation;
	}
	
	public String getLanguage() {
		return _language;
	}
}
