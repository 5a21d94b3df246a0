/*
 * Checks how AssetProvider turns assets into maps: names match without regard to case, Object
 * assets are parsed as JSON, String, File and Int assets are wrapped under the key Value, and a
 * name used twice is given only as a list.
 */
package com.torsara.player.hosting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torsara.player.hosting.launcher.data.Asset;
import com.torsara.player.hosting.launcher.data.AssetType;
import com.torsara.test.mock.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AssetProviderTest {

    @Test
    public void parsesObjectsAndWrapsStringsAndFilesUnderValue() {
        AssetProvider provider = new AssetProvider(Arrays.asList(
                Asset.create("Config", AssetType.Object, false, "{\"speed\": 3, \"name\": \"fast\"}"),
                Asset.create("Title", AssetType.String, false, "Welcome"),
                Asset.create("Logo", AssetType.File, false, "/tmp/logo.png"),
                Asset.create("Broken", AssetType.Object, false, "{not json")), new Log());

        // Created as "Config" but looked up as "config", so lookup ignores case; the JSON number 3
        // comes back as an Integer.
        Map<String, Object> config = provider.getSingle("config");
        assertEquals(3, config.get("speed"));
        assertEquals("fast", config.get("name"));
        assertEquals(Collections.singletonMap("Value", "Welcome"), provider.getSingle("TITLE"));
        assertEquals(Collections.singletonMap("Value", "/tmp/logo.png"), provider.getSingle("Logo"));
        // Unparseable JSON gives null, the same as a name that was never added.
        assertNull(provider.getSingle("Broken"));
        assertNull(provider.getSingle("Unknown"));
        // getList gives null, not an empty list, for an unknown name.
        assertNull(provider.getList("Unknown"));
    }

    @Test
    public void givesIntAssetsAsIntegersUnderValue() {
        AssetProvider provider = new AssetProvider(Arrays.asList(
                Asset.create("Count", AssetType.Int, false, "42"),
                Asset.create("Level", AssetType.Int, true, "7")), new Log());

        // The text "42" is converted to the Integer 42.
        assertEquals(Collections.singletonMap("Value", 42), provider.getSingle("count"));
        // Level, created with the flag true, is given by getList as a list holding one map.
        assertEquals(Collections.singletonList(Collections.singletonMap("Value", 7)), provider.getList("Level"));
    }

    @Test
    public void listsEveryAssetOfANameAndGivesNoSingleOne() {
        AssetProvider provider = new AssetProvider(Arrays.asList(
                Asset.create("Slide", AssetType.String, true, "one"),
                Asset.create("slide", AssetType.String, true, "two")), new Log());

        List<Map<String, Object>> slides = provider.getList("SLIDE");
        assertEquals(2, slides.size());
        assertEquals("one", slides.get(0).get("Value"));
        assertEquals("two", slides.get(1).get("Value"));
        // Two assets named Slide and slide count as one name: getSingle gives null while getList
        // has both, in creation order.
        assertNull(provider.getSingle("Slide"));
    }
}
