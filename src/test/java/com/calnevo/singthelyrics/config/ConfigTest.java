/*
 * Tests StlConfig's load, sanitize, save and dirty-flag rules against the real file in the game
 * directory. It also covers the Settings catalogue: the Num snap, the Choice and Pick cycles, and
 * the per-category reset. Every test starts and ends with resetToDefaults, which replaces the
 * instance and saves, so the file is back to defaults between tests. Assertions read the file as
 * text and look for exact "key": value pairs.
 */
package com.calnevo.singthelyrics.config;

import com.calnevo.singthelyrics.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Config load/sanitize/save rules and the option catalogue's snap, cycle and reset. */
class ConfigTest {
    private static final Path FILE = Host.GAME_DIR.resolve("config").resolve("singthelyrics.json");

    @BeforeAll
    static void game() {
        // Loads the game once for the class, so the config directory and file exist.
        Host.game();
    }

    /**
     * Runs both before and after each test, so no changed value leaks into other test classes that
     * share this JVM and file.
     */
    @BeforeEach
    @AfterEach
    void defaults() {
        StlConfig.resetToDefaults();
    }

    private static String file() throws Exception {
        return Files.readString(FILE);
    }

    /**
     * Searches every category and group for the option with this key; an unknown key fails the
     * test with the key as message.
     */
    private static Settings.Opt opt(String key) {
        for (Settings.Category c : Settings.categories())
            for (Settings.Group g : c.groups())
                for (Settings.Opt o : g.options()) if (o.key().equals(key)) return o;
        throw new AssertionError(key);
    }

    @Test
    void missingFileKeepsDefaultsAndWritesIt() throws Exception {
        // With no file, load keeps the defaults and writes a fresh file.
        Files.delete(FILE);
        StlConfig.load();
        assertEquals(Enums.Accent.ICE, StlConfig.get().accent);
        assertTrue(file().contains("\"visualizerBars\": 32"));
    }

    @Test
    void unknownNullAndOutOfRangeValuesAreSanitized() throws Exception {
        // A bad enum name and nulls fall back to defaults, and the valid RING is kept. 1.7 clamps
        // to the 1.0 maximum, and 30 stays 30 because only the range is enforced. The repaired
        // font is written back.
        Files.writeString(FILE, "{\"widgetCorner\": \"MIDDLE\", \"font\": null, \"audioDevice\": null,"
                + " \"visualizerType\": \"RING\", \"glowStrength\": 1.7, \"visualizerBars\": 30}");
        StlConfig.load();
        StlConfig c = StlConfig.get();
        assertEquals(Enums.WidgetCorner.TOP_LEFT, c.widgetCorner);
        assertEquals(Enums.LyricFont.STANDARD, c.font);
        assertEquals("", c.audioDevice);
        assertEquals(Enums.VisualizerType.RING, c.visualizerType);
        assertEquals(1.0, c.glowStrength);
        assertEquals(30, c.visualizerBars, "clamped, not snapped to the slider's step");
        assertTrue(file().contains("\"font\": \"STANDARD\""));

        // Values below range clamp up: glowStrength to 0.1 and bars to 8.
        Files.writeString(FILE, "{\"glowStrength\": 0.0, \"visualizerBars\": 2}");
        StlConfig.load();
        assertEquals(0.1, StlConfig.get().glowStrength);
        assertEquals(8, StlConfig.get().visualizerBars);
    }

    @Test
    void unreadableJsonKeepsTheCurrentValuesAndRewritesTheFile() throws Exception {
        // Broken JSON, and then an empty file, leave the in-memory true in place, and the file is
        // rewritten from memory.
        StlConfig.get().bold = true;
        Files.writeString(FILE, "{\"bold\": false, oops");
        StlConfig.load();
        assertTrue(StlConfig.get().bold);
        assertTrue(file().contains("\"bold\": true"));

        Files.writeString(FILE, "");
        StlConfig.load();
        assertTrue(StlConfig.get().bold, "an empty file keeps the current values too");
        assertTrue(file().contains("\"bold\": true"));
    }

    @Test
    void saveIfDirtyWritesOnlyAfterMarkDirty() throws Exception {
        // A changed field without markDirty is not saved, so the file still holds false.
        StlConfig.get().bold = true;
        StlConfig.saveIfDirty();
        assertTrue(file().contains("\"bold\": false"));
        StlConfig.markDirty();
        StlConfig.saveIfDirty();
        assertTrue(file().contains("\"bold\": true"));
        // The save cleared the dirty flag, so this change stays unsaved until the next markDirty.
        StlConfig.get().uppercase = true;
        StlConfig.saveIfDirty();
        assertTrue(file().contains("\"uppercase\": false"), "the save cleared the flag");
    }

    @Test
    void resetToDefaultsReplacesTheInstanceAndSaves() throws Exception {
        // resetToDefaults builds a new instance, so a reference to the old one goes stale. The
        // default lineWidth of 110 is what gets saved.
        StlConfig old = StlConfig.get();
        old.lineWidth = 300;
        StlConfig.save();
        StlConfig.resetToDefaults();
        assertNotSame(old, StlConfig.get());
        assertEquals(110, StlConfig.get().lineWidth);
        assertTrue(file().contains("\"lineWidth\": 110"));
    }

    @Test
    void snapCountsStepsFromMinAndClamps() {
        // With a step of 4 counted from min 1, the grid is 1, 5, 9, 13. 6 is 1.25 steps up and
        // rounds to 5. 11 is 2.5 steps up and rounds to 13, which the clamp brings down to 10. -5
        // clamps to 1.
        Settings.Num n = new Settings.Num("n", 1, 10, 4, 1, () -> 0.0, v -> { }, v -> "");
        assertEquals(5, n.snap(6));     // from zero it would be 8
        assertEquals(9, n.snap(8.9));
        assertEquals(10, n.snap(11));   // grid point 13 is past max
        assertEquals(1, n.snap(-5));
    }

    @Test
    void choiceCycleWrapsBothWays() {
        @SuppressWarnings("unchecked")
        Settings.Choice<Enums.WidgetCorner> c = (Settings.Choice<Enums.WidgetCorner>) opt("widget_corner");
        // Stepping back from the first corner wraps to the last, BOTTOM_RIGHT. Stepping forward
        // from there wraps to TOP_LEFT, then TOP_CENTER.
        c.cycle(-1);
        assertEquals(Enums.WidgetCorner.BOTTOM_RIGHT, StlConfig.get().widgetCorner);
        c.cycle(1);
        assertEquals(Enums.WidgetCorner.TOP_LEFT, StlConfig.get().widgetCorner);
        c.cycle(1);
        assertEquals(Enums.WidgetCorner.TOP_CENTER, StlConfig.get().widgetCorner);
    }

    @Test
    void pickCycleTreatsAnUnknownIdAsTheFirstAndKeepsItWithNoValues() {
        // "gone" is not in the list, so it counts as index 0: forward goes to "a" and back wraps
        // to "b". From "b" forward wraps to the first id. With an empty list the value is left as
        // it was.
        List<String> ids = new ArrayList<>(List.of("", "a", "b"));
        AtomicReference<String> v = new AtomicReference<>("gone");
        Settings.Pick p = new Settings.Pick("p", "", () -> ids, null, v::get, v::set);
        p.cycle(1);
        assertEquals("a", v.get());
        v.set("gone");
        p.cycle(-1);
        assertEquals("b", v.get());
        p.cycle(1);
        assertEquals("", v.get());
        ids.clear();
        p.cycle(1);
        assertEquals("", v.get());
    }

    @Test
    void resetOfACategoryResetsOnlyItAndSaves() throws Exception {
        StlConfig c = StlConfig.get();
        c.showWidget = false;
        c.widgetScale = 1.5;
        c.accent = Enums.Accent.CORAL;
        // Resetting the widget category restores showWidget and widgetScale but leaves the accent.
        // The file holds both the kept accent and the restored showWidget.
        Settings.reset(Settings.categories().stream().filter(k -> k.key().equals("widget")).findFirst().orElseThrow());
        assertTrue(c.showWidget);
        assertEquals(1.0, c.widgetScale);
        assertEquals(Enums.Accent.CORAL, c.accent);
        assertTrue(file().contains("\"accent\": \"CORAL\""));
        assertTrue(file().contains("\"showWidget\": true"));
    }
}
