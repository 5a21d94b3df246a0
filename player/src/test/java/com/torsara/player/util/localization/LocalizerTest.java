/*
 * Tests Localizer against a languages.txt written into a temporary folder. The lookup order is the
 * chosen language, then the English entry for keys it lacks, then an empty string. A language
 * absent from the file falls back to English for every key, and with no file every key is empty.
 */
package com.torsara.player.util.localization;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.test.mock.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalizerTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private Localizer localizer(String language) {
        // Maps every name into the rule's folder, so the Localizer reads the file the test wrote
        // there.
        FileHandleResolver resolver = name -> new FileHandle(new File(_folder.getRoot(), name));
        return new Localizer(resolver, new ObjectMapper(), new Log(), language);
    }

    @Test
    public void givesTheCurrentLanguageThenTheDefaultThenNothing() throws Exception {
        Files.write(new File(_folder.getRoot(), "languages.txt").toPath(),
                ("{\"English\": {\"hello\": \"Hello\", \"bye\": \"Bye\"}, \"Deutsch\": {\"hello\": \"Hallo\"}}")
                        .getBytes(StandardCharsets.UTF_8));
        Localizer localizer = localizer("Deutsch");

        assertEquals("Deutsch", localizer.getLanguage());
        assertEquals("Hallo", localizer.get("hello"));
        assertEquals("Bye", localizer.get("bye"));
        assertEquals("", localizer.get("unknown"));
        assertEquals("Hello", localizer("Français").get("hello"));
    }

    @Test
    public void withoutALanguageFileEveryKeyIsEmpty() {
        assertEquals("", localizer("English").get("hello"));
    }
}
