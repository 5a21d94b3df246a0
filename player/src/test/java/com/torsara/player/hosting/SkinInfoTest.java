/*
 * Checks SkinInfo against a theme folder holding values.json: plain string lookup, string lists
 * from arrays and nested objects, and file handles that point into the theme folder.
 */
package com.torsara.player.hosting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.test.mock.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SkinInfoTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void readsStringsListsAndFilesOfTheTheme() throws Exception {
        File theme = _folder.newFolder("theme");
        Files.write(new File(theme, "values.json").toPath(),
                "{\"title\": \"Torsara\", \"colors\": [\"red\", \"green\"], \"header\": {\"font\": \"Arial\"}}"
                        .getBytes(StandardCharsets.UTF_8));
        // The resolver maps names under the temporary root, not the theme folder; the assertions
        // show SkinInfo itself looks inside theme.
        SkinInfo skin = new SkinInfo(name -> new FileHandle(new File(_folder.getRoot(), name)), new ObjectMapper(), new Log());

        assertEquals("Torsara", skin.getString("title"));
        assertNull(skin.getString("missing"));
        assertEquals(Arrays.asList("red", "green"), skin.getStringList("colors"));
        // The key font is found inside the nested header object, and its single value comes back
        // as a one-item list.
        assertEquals(Collections.singletonList("Arial"), skin.getStringList("font"));
        // A missing key gives an empty list here, while getString gives null for one.
        assertEquals(Collections.emptyList(), skin.getStringList("missing"));
        // logo.png was never written, yet a handle is still returned, pointing into theme.
        assertEquals(new File(theme, "logo.png"), skin.getFile("logo.png").file());
    }
}
