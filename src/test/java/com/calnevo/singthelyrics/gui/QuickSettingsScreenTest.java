/*
 * Opens QuickSettingsScreen on a chosen tab and drives it with synthetic clicks, drags, wheel
 * turns and key presses, then checks StlConfig and the saved file. Widgets are found by the simple
 * class name of each child of the screen, so their order within one kind picks a row. The screen
 * remembers the tab opened last, so close() puts it back to the first tab and resets the config.
 * The private tab and scroll fields are read by reflection.
 */
package com.calnevo.singthelyrics.gui;

import com.calnevo.singthelyrics.Host;
import com.calnevo.singthelyrics.config.Enums;
import com.calnevo.singthelyrics.config.Settings;
import com.calnevo.singthelyrics.config.StlConfig;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import stubs.Drawn;

import static org.junit.jupiter.api.Assertions.*;

/** The quick settings screen's controls, scrolling, reset and tabs, driven by mouse and keys. */
class QuickSettingsScreenTest {
    /**
     * Indexes of the screen's tabs, in category order.
     */
    private static final int WIDGET = 0, LYRICS = 2, TEXT = 3;
    private final Minecraft mc = Minecraft.getInstance();
    private QuickSettingsScreen screen;

    @BeforeEach
    void open() {
        Host.game();
        StlConfig.resetToDefaults();
        open(WIDGET);
    }

    @AfterEach
    void close() {
        QuickSettingsScreen.openTab(WIDGET); // the next opening starts on the first tab again
        // Clears the screen so the next test opens a fresh one.
        mc.setScreen(null);
        StlConfig.resetToDefaults();
    }

    private void open(int tab) {
        // openTab installs the screen as mc.screen, and the cast picks it up from there.
        QuickSettingsScreen.openTab(tab);
        screen = (QuickSettingsScreen) mc.screen;
    }

    private List<AbstractWidget> all(String kind) {
        return screen.children().stream().filter(w -> w.getClass().getSimpleName().equals(kind))
                .map(w -> (AbstractWidget) w).toList();
    }

    private void click(AbstractWidget w, int dx, int button) {
        // Clicks dx px from the widget's left edge and 4 px below its top.
        screen.mouseClicked(w.getX() + dx, w.getY() + 4, button);
    }

    private static String saved() throws Exception {
        // Saves only if something marked the config dirty, so the text returned shows whether an
        // edit counted as a change.
        StlConfig.saveIfDirty();
        return Files.readString(Host.GAME_DIR.resolve("config/singthelyrics.json"));
    }

    private static int field(QuickSettingsScreen s, String name) throws Exception {
        Field f = QuickSettingsScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(s)).intValue();
    }

    @Test
    void hexFieldAppliesOnlyACompleteColour() throws Exception {
        open(LYRICS);
        EditBox box = (EditBox) all("EditBox").get(0);
        assertEquals("#CDFFFA", box.getValue());
        click(box, 10, 0);
        // Six backspaces clear the digits after "#". "g" is refused, and the three-digit "#12a" is
        // neither applied nor marked dirty. 13500410 is 0xCDFFFA in decimal.
        for (int i = 0; i < 6; i++) screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        for (char ch : "12ag".toCharArray()) screen.charTyped(ch, 0);
        assertEquals("#12a", box.getValue(), "not a hex digit: refused");
        assertEquals(0xCDFFFA, StlConfig.get().customColor);
        assertTrue(saved().contains("\"customColor\": 13500410"), "partial input is not marked dirty");
        for (char ch : "b34".toCharArray()) screen.charTyped(ch, 0);
        // The sixth digit completes the colour. 0x12AB34 is 1223476 in decimal, and that value is
        // saved.
        assertEquals(0x12AB34, StlConfig.get().customColor);
        assertTrue(saved().contains("\"customColor\": 1223476"));
    }

    @Test
    void cycleStepsForwardOnALeftClickAndBackOnARightClickOrTheLeftArrow() throws Exception {
        open(LYRICS);
        // The second Cycle on the lyrics tab is the accent. A left click in the centre steps ICE
        // to MINT, and a right click steps back. A left click 5 px in steps back from ICE,
        // wrapping to CUSTOM.
        AbstractWidget accent = all("Cycle").get(1);
        click(accent, accent.getWidth() / 2, 0);
        assertEquals(Enums.Accent.MINT, StlConfig.get().accent);
        click(accent, accent.getWidth() / 2, 1);
        assertEquals(Enums.Accent.ICE, StlConfig.get().accent);
        click(accent, 5, 0);
        assertEquals(Enums.Accent.CUSTOM, StlConfig.get().accent);
        assertTrue(saved().contains("\"accent\": \"CUSTOM\""));
    }

    @Test
    void sliderMapsThePointerToASnappedValue() {
        AbstractWidget scale = all("Slider").get(0); // widget_scale 0.5..2.0, step 0.05
        int y = scale.getY() + 4;
        // 0.5 + 1.5 × 40 / 119 = 1.0042, which snaps to 1.0 on the 0.05 grid.
        screen.mouseClicked(scale.getX() + 4 + 40, y, 0); // 40 of 119 px: 1.0042
        assertEquals(1.0, StlConfig.get().widgetScale, 1e-9);
        // Dragging far past either end clamps to 2.0 and to 0.5.
        screen.mouseDragged(scale.getX() + 400, y, 0, 360, 0);
        assertEquals(2.0, StlConfig.get().widgetScale, 1e-9);
        screen.mouseDragged(scale.getX() - 30, y, 0, -430, 0);
        assertEquals(0.5, StlConfig.get().widgetScale, 1e-9);
        screen.mouseReleased(scale.getX(), y, 0);
    }

    @Test
    void wheelScrollsTheRowsWithinTheContent() {
        open(LYRICS);
        AbstractWidget box = all("EditBox").get(0);
        int y0 = box.getY();
        // One notch scrolls 24 px, and the wheel over the tab column at x 20 is ignored. A large
        // scroll stops at 320 − 134 = 186 px, where the box is out of view and hidden. Scrolling
        // back returns to 0.
        screen.mouseScrolled(200, 100, 0, -1);
        assertEquals(y0 - 24, box.getY());
        screen.mouseScrolled(20, 100, 0, -1); // over the tabs
        assertEquals(y0 - 24, box.getY());
        screen.mouseScrolled(200, 100, 0, -100);
        assertEquals(y0 - 186, box.getY(), "content 320 px, view 134 px");
        assertFalse(box.visible);
        screen.mouseScrolled(200, 100, 0, 100);
        assertEquals(y0, box.getY());
    }

    @Test
    void resetTabRestoresOnlyThatTabsDefaults() {
        StlConfig c = StlConfig.get();
        c.showWidget = false;
        c.accent = Enums.Accent.CORAL;
        c.customColor = 0x123456;
        open(LYRICS);
        // Reset tab restores the accent and colour on the lyrics tab only. The rows are rebuilt,
        // so the field shows the default hex again.
        click(all("Button").stream().filter(b -> b.getMessage().getString().equals("Reset tab")).findFirst()
                .orElseThrow(), 4, 0);
        assertEquals(Enums.Accent.ICE, c.accent);
        assertEquals(0xCDFFFA, c.customColor);
        assertFalse(c.showWidget, "another tab's value stays");
        assertEquals("#CDFFFA", ((EditBox) all("EditBox").get(0)).getValue(), "rows rebuilt");
    }

    @Test
    void theLastTabIsWhereTheNextScreenOpens() throws Exception {
        // Scrolls first, so switching tabs can be seen resetting scroll to 0.
        screen.mouseScrolled(200, 100, 0, -2);
        click(all("TabButton").get(TEXT), 4, 0);
        assertEquals(TEXT, field(screen, "tab"));
        assertEquals(0, field(screen, "scroll"));
        assertEquals(4, all("Slider").size(), "the text tab's rows");
        screen.onClose();
        assertNull(mc.screen);
        mc.setScreen(new QuickSettingsScreen(null));
        // A new screen opens on the text tab, the one last shown.
        assertEquals(TEXT, field((QuickSettingsScreen) mc.screen, "tab"));
    }

    @Test
    void settingsKeyDoesNotCloseWhileTypingInAColourField() {
        open(LYRICS);
        // With the colour field focused, the O key goes to the field and does not close the
        // screen.
        click(all("EditBox").get(0), 10, 0);
        Host.GAME.press(GLFW.GLFW_KEY_O);
        assertSame(screen, mc.screen);
    }

    @Test
    void everyTabRowValueAndDescriptionHasText() {
        // Collects every category, group, option name, description and choice label. Any text
        // still containing "singthelyrics." is an untranslated key.
        List<Component> shown = new ArrayList<>();
        for (Settings.Category cat : Settings.categories()) {
            shown.add(cat.name());
            for (Settings.Group g : cat.groups()) {
                shown.add(g.name());
                for (Settings.Opt o : g.options()) {
                    shown.add(o.name());
                    shown.add(o.description());
                    if (o instanceof Settings.Choice<?> c) for (Enum<?> v : c.values()) shown.add(Settings.Choice.label(v));
                }
            }
        }
        for (Component c : shown) assertFalse(c.getString().contains("singthelyrics."), c.getString());
        // Then draws each tab and checks the texts actually drawn, reading them under the
        // Drawn.TEXTS lock.
        for (int tab = 0; tab < Settings.categories().size(); tab++) {
            open(tab);
            Drawn.clear();
            Host.GAME.frame();
            synchronized (Drawn.TEXTS) {
                assertTrue(Drawn.TEXTS.stream().noneMatch(t -> t.text().contains("singthelyrics.")));
            }
        }
    }
}
