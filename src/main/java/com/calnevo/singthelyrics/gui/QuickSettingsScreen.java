/*
 * Shows settings categories as tabs on the left and the selected category's options as rows in a
 * scrolling, scissor-clipped column, with a description card below and Done and Reset buttons in
 * the footer. init() computes the panel geometry and builds a list of Rows, each with a y measured
 * from the top of the content; layoutRows() turns those into screen positions using the scroll
 * offset. Row widgets are registered for input only and drawn by render() itself, while tab and
 * footer buttons render normally. Switching tabs and resetting call rebuildWidgets() to rerun
 * init(). Edits go straight to the option setters and mark the config dirty, and onClose() saves
 * and returns to the parent.
 */
package com.calnevo.singthelyrics.gui;

import com.calnevo.singthelyrics.SingTheLyrics;
import com.calnevo.singthelyrics.audio.Spectrum;
import com.calnevo.singthelyrics.config.Settings;
import com.calnevo.singthelyrics.config.StlConfig;
import com.calnevo.singthelyrics.media.NowPlaying;
import com.calnevo.singthelyrics.media.TrackInfo;
import com.calnevo.singthelyrics.render.Colors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Built-in categorized settings screen. On init it builds one control per
 * option of the selected {@link Settings} category and lays them out in a
 * scrolling panel. Changes apply live and are saved once when the screen closes.
 */
public final class QuickSettingsScreen extends Screen {
    /**
     * Static, so a reopened screen starts on the last tab used; init() clamps it to a valid index.
     */
    private static int lastTab;

    private final Screen parent;

    private int tab;
    /**
     * Scroll offset in content pixels, kept by clampScroll within 0 to contentHeight minus the
     * viewport height.
     */
    private double scroll;
    /**
     * Geometry set by init() and read by render and the input handlers, so it is only meaningful
     * after init has run.
     */
    private int px, py, pw, ph, sideW;
    private int cx, cw, viewTop, viewBottom, descTop, ctrlW;
    private final List<Row> rows = new ArrayList<>();
    private int contentHeight;

    /**
     * Header rows have a header and no option or widget, and are 16 pixels tall. Option rows have
     * an option and a widget and are 24 pixels tall. colorBox is set only for colour rows, and y
     * is an offset from the top of the content.
     */
    private record Row(Settings.Opt opt, Component header, int y, int h,
                       AbstractWidget widget, EditBox colorBox) {
    }

    public QuickSettingsScreen(Screen parent) {
        super(Component.translatable("singthelyrics.title"));
        this.parent = parent;
        this.tab = lastTab;
    }

    /** Open directly to one tab. */
    public static void openTab(int tab) {
        lastTab = tab;
        // With a null parent, onClose() calls setScreen(null), which closes the GUI and returns to
        // the game.
        Minecraft.getInstance().setScreen(new QuickSettingsScreen(null));
    }

    @Override
    protected void init() {
        // init() reruns on every rebuild and resize, so old rows are dropped before new widgets
        // are built.
        rows.clear();
        List<Settings.Category> cats = Settings.categories();
        // Clamps a stale index: tab 5 with three categories becomes 2.
        tab = Math.max(0, Math.min(tab, cats.size() - 1));

        // The panel is at most 480 by 340 pixels, keeps at least 8 pixels of margin and is
        // centred.
        pw = Math.min(width - 16, 480);
        ph = Math.min(height - 16, 340);
        px = (width - pw) / 2;
        py = (height - ph) / 2;
        // The sidebar is a quarter of the panel width, clamped to 80..124: a 480-pixel panel gives
        // 120 and a 300-pixel panel gives 80.
        sideW = Math.max(80, Math.min(124, pw / 4));

        int top = py + 30;
        for (int i = 0; i < cats.size(); i++) {
            // Copies i into a final local because the lambdas need an effectively final index. The
            // selected supplier compares it with the live tab field.
            final int idx = i;
            addRenderableWidget(new TabButton(px + 8, top + i * 23, sideW, 20,
                    cats.get(i).name(), () -> idx == tab, () -> {
                tab = idx;
                lastTab = idx;
                // Scrolling resets to the top because the offset belongs to the previous tab's
                // content.
                scroll = 0;
                rebuildWidgets();
            }));
        }

        int footerY = py + ph - 26;
        // Done saves and returns to the parent screen
        int bw = Math.min(100, (pw - 24) / 3);
        addRenderableWidget(Button.builder(Component.translatable("singthelyrics.ui.done"), b -> onClose())
                .bounds(px + pw - 8 - bw, footerY, bw, 20).build());
        // Reset restores this tab's defaults and rebuilds its widgets.
        addRenderableWidget(Button.builder(Component.translatable("singthelyrics.ui.reset_tab"), b -> {
            // The rebuild matters for colour rows, whose edit-box text is set only when the box is
            // built; the other controls read live values on every frame.
            Settings.reset(cats.get(tab));
            rebuildWidgets();
        }).bounds(px + pw - 8 - bw * 2 - 6, footerY, bw, 20).build());

        cx = px + 8 + sideW + 10;
        // The content column starts 10 pixels right of the sidebar and stops 6 pixels before the
        // panel's inner margin, which leaves room for the scrollbar at px + pw - 10.
        cw = (px + pw - 8) - 6 - cx;
        viewTop = top;
        int descH = height < 260 ? 24 : 34; // smaller description card on short screens
        descTop = footerY - 6 - descH;
        // The description card ends 6 pixels above the footer, and the viewport ends 4 pixels
        // above the card.
        viewBottom = descTop - 4;
        // Controls take 46% of the column, clamped to 84..150; a 300-pixel column gives 138.
        ctrlW = Math.max(84, Math.min(150, (int) (cw * 0.46)));

        // Each header adds 16 and each option 24, and a 4-pixel gap follows each group, so a group
        // with two options takes 68 pixels.
        int y = 0;
        for (Settings.Group g : cats.get(tab).groups()) {
            rows.add(new Row(null, g.name(), y, 16, null, null));
            y += 16;
            for (Settings.Opt o : g.options()) {
                int wx = cx + cw - ctrlW; // controls are right-aligned in the content column
                AbstractWidget w;
                EditBox box = null;
                if (o instanceof Settings.Bool b) w = new Controls.Toggle(b, wx, 0, ctrlW, 20);
                else if (o instanceof Settings.Choice<?> c) w = new Controls.Cycle(c, wx, 0, ctrlW, 20);
                else if (o instanceof Settings.Num n) w = new Controls.Slider(n, wx, 0, ctrlW, 20);
                else if (o instanceof Settings.Pick p) w = new Controls.Cycle(p, wx, 0, ctrlW, 20);
                else if (o instanceof Settings.Info info) w = new Controls.InfoText(info, wx, 0, ctrlW, 20);
                else {
                    // Any option type not matched above is treated as a colour.
                    Settings.Color col = (Settings.Color) o;
                    // The box starts 18 pixels in, leaving room for the 16-pixel swatch that
                    // render() draws to its left.
                    box = new EditBox(font, wx + 18, 0, ctrlW - 18, 20, o.name());
                    // Seven characters fit '#' plus six hex digits, and the initial text shows the
                    // low 24 bits as uppercase hex.
                    box.setMaxLength(7);
                    box.setValue(String.format(Locale.ROOT, "#%06X", col.get().get() & 0xFFFFFF));
                    // Partial text such as "#1A" is accepted while typing, but anything other than
                    // an optional '#' and up to six hex digits is refused.
                    box.setFilter(s -> s.matches("#?[0-9a-fA-F]{0,6}"));
                    box.setResponder(s -> {
                        String hex = s.startsWith("#") ? s.substring(1) : s;
                        // Only a complete six-digit value is applied, and it is at most 0xFFFFFF,
                        // so it fits in an int. Shorter text leaves the option unchanged.
                        if (hex.length() == 6) {
                            col.set().accept(Integer.parseInt(hex, 16));
                            StlConfig.markDirty();
                        }
                    });
                    w = box;
                }
                addWidget(w); // not a renderable - render() draws the rows itself
                rows.add(new Row(o, null, y, 24, w, box)); // y relative to content top
                y += 24;
            }
            y += 4;
        }
        contentHeight = y;
        // New content can be shorter than the old, after a tab change, reset or resize, so the
        // scroll is clamped before widgets are placed.
        clampScroll();
        layoutRows();
    }

    private void clampScroll() {
        // With 400 pixels of content and a 200-pixel viewport, scroll stays in 0..200; content
        // shorter than the viewport pins it to 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, contentHeight - (viewBottom - viewTop))));
    }

    private void layoutRows() {
        for (Row r : rows) {
            if (r.widget == null) continue;
            // The +2 centres the 20-pixel widget in its 24-pixel row.
            int y = viewTop + r.y - (int) scroll + 2;
            r.widget.setY(y);
            // Only widgets that lie entirely outside the viewport are hidden. Partly visible ones
            // stay visible and rely on the scissor and the click guard in mouseClicked.
            r.widget.visible = y + 20 > viewTop && y < viewBottom;
        }
    }

    private boolean inView(double mx, double my) {
        return mx >= cx && mx < cx + cw && my >= viewTop && my < viewBottom;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // The panorama is drawn only when no world is loaded; in game, the world shows through the
        // gradient.
        if (minecraft != null && minecraft.level == null) renderPanorama(g, pt);
        g.fillGradient(0, 0, width, height, 0x60000000, 0x90000000);
        int accent = Colors.accent();
        g.fill(px, py, px + pw, py + ph, 0xEE101018);
        g.fill(px, py, px + pw, py + 1, 0xFF000000 | accent); // accent top edge
        // A 1-pixel vertical divider between the sidebar and the content column.
        g.fill(px + 8 + sideW + 4, py + 30, px + 8 + sideW + 5, py + ph - 32, 0xFF2A2A3A);

        g.drawString(font, title, px + 10, py + 10, 0xFF000000 | accent, true);
        TrackInfo t = NowPlaying.current();
        // Shows the track's artist and title, or the nothing-playing text, followed by a label
        // chosen by Spectrum.live().
        String status = (t == null ? Component.translatable("singthelyrics.ui.nothing_playing").getString()
                : "\u266a " + t.artist() + " \u2014 " + t.title())
                + "  \u2022  " + Component.translatable(Spectrum.live() ? "singthelyrics.ui.audio_live" : "singthelyrics.ui.audio_sim").getString();
        // The status line is shortened to the space right of the title and right-aligned.
        int maxW = pw - 30 - font.width(title);
        String s = Controls.Control.fit(font, status, maxW);
        g.drawString(font, s, px + pw - 10 - font.width(s), py + 10, Controls.MUTED, false);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render draws the background and the renderable tab and footer buttons; row widgets
        // are drawn in the loop below.
        super.render(g, mx, my, pt);
        // Layout is redone on every frame because setFocused changes the scroll without moving the
        // widgets.
        layoutRows();
        // A pointer outside the viewport is moved far off-screen so rows clipped
        // by the scissor never count as hovered.
        boolean mouseIn = inView(mx, my);
        int vmx = mouseIn ? mx : -10000, vmy = mouseIn ? my : -10000;
        // The scissor reaches 2 pixels left and 8 pixels right of the column, so the row highlight
        // is not clipped.
        g.enableScissor(cx - 2, viewTop, cx + cw + 8, viewBottom);
        Settings.Opt hovered = null;
        for (Row r : rows) {
            int y = viewTop + r.y - (int) scroll;
            // Skips rows that lie entirely above or below the viewport.
            if (y + r.h < viewTop || y > viewBottom) continue;
            if (r.header != null) {
                int accent = 0xFF000000 | Colors.accent();
                String h = Controls.Control.fit(font, r.header.getString().toUpperCase(Locale.ROOT), cw);
                g.drawString(font, h, cx, y + 5, accent, false);
                int lx = cx + font.width(h) + 6;
                if (lx < cx + cw) g.fill(lx, y + 9, cx + cw, y + 10, 0xFF2A2A3A); // section rule fills the rest of the line
            } else {
                int labelW = cw - ctrlW - 10; // label column never collides with the control
                // Uses the remapped pointer, so no row counts as hovered while the real pointer is
                // outside the viewport.
                boolean rowHot = vmy >= y && vmy < y + r.h && vmx >= cx && vmx < cx + cw;
                if (rowHot) {
                    g.fill(cx - 2, y, cx + cw + 2, y + r.h, 0x22FFFFFF);
                    hovered = r.opt;
                }
                String label = Controls.Control.fit(font, r.opt.name().getString(), labelW);
                g.drawString(font, label, cx + 2, y + 8, Controls.TEXT, false);
                if (r.colorBox != null) {
                    // The swatch reads the live option value, so it changes as soon as a full hex
                    // value is typed.
                    int col = r.opt instanceof Settings.Color c ? c.get().get() : 0;
                    int sx = cx + cw - ctrlW;
                    int sy = y + 2;
                    g.fill(sx, sy, sx + 16, sy + 20, Controls.BORDER);
                    g.fill(sx + 2, sy + 2, sx + 14, sy + 18, 0xFF000000 | col);
                }
                // The widget gets the remapped coordinates, so its hover styling agrees with the
                // row highlight.
                r.widget.render(g, vmx, vmy, pt);
            }
        }
        g.disableScissor();

        int viewH = viewBottom - viewTop;
        if (contentHeight > viewH) {
            int sbX = px + pw - 10;
            g.fill(sbX, viewTop, sbX + 3, viewBottom, 0xFF22222E);
            // The scrollbar thumb is proportional but at least 16 pixels tall. With a 200-pixel
            // viewport and 400 pixels of content, it is 100 pixels tall; at scroll 100 of a
            // possible 200, it starts 50 pixels below viewTop.
            int barH = Math.max(16, viewH * viewH / contentHeight);
            int barY = viewTop + (int) ((viewH - barH) * (scroll / (contentHeight - viewH)));
            g.fill(sbX, barY, sbX + 3, barY + barH, 0xFF000000 | Colors.accent());
        }

        // Description card shows the hovered row's blurb, else the focused widget's,
        // else a hint.
        if (hovered == null && getFocused() instanceof AbstractWidget fw) {
            // Maps keyboard focus back to its row, so keyboard users also see descriptions.
            for (Row r : rows) if (r.widget == fw) hovered = r.opt;
        }
        g.fill(cx - 2, descTop, cx + cw + 2, descTop + (py + ph - 32 - descTop), 0x66000000);
        Component desc = hovered != null ? hovered.description() : Component.translatable("singthelyrics.ui.hint");
        List<FormattedCharSequence> lines = font.split(desc, cw - 6);
        // Lines are 10 pixels apart, and the card height equals descH, so a 34-pixel card holds 3
        // lines and a 24-pixel card holds 2.
        int maxLines = Math.max(1, ((py + ph - 32) - descTop - 4) / 10);
        // only as many wrapped lines as fit in the card
        for (int i = 0; i < Math.min(lines.size(), maxLines); i++) {
            g.drawString(font, lines.get(i), cx + 2, descTop + 3 + i * 10, Controls.MUTED, false);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Clicks in the content column but outside the viewport must not reach a
        // row widget that is scrolled partly out of view.
        if (mx >= cx && mx < cx + cw && !inView(mx, my)) {
            for (Row r : rows) {
                // Returns without calling super, so no widget receives a click made on its clipped
                // part.
                if (r.widget != null && r.widget.isMouseOver(mx, my)) return false;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scrolling also works from the content column's left edge to the panel's right edge,
        // which includes the scrollbar and the description card.
        if (inView(mx, my) || (mx >= cx && mx < px + pw)) {
            // One wheel notch moves 24 pixels, the height of one option row, and positive sy
            // scrolls toward the top.
            scroll -= sy * 24;
            clampScroll();
            layoutRows();
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // The settings key closes the screen, except while typing in an edit box.
        if (SingTheLyrics.OPEN_SETTINGS.matches(key, scan)
                && !(getFocused() instanceof EditBox)) {
            onClose();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    /** Keep the focused row in view. */
    @Override
    public void setFocused(GuiEventListener l) {
        super.setFocused(l);
        for (Row r : rows) {
            if (l != null && r.widget == l) { // header rows have no widget: a cleared focus matches none
                int h = viewBottom - viewTop;
                // A row above the viewport is scrolled in with 16 pixels (one header height) left
                // above it; a row below is scrolled just far enough for its bottom edge to show.
                // The widgets move on the next render.
                if (r.y < scroll) scroll = r.y - 16;
                else if (r.y + 24 > scroll + h) scroll = r.y + 24 - h;
                clampScroll();
            }
        }
    }

    @Override
    public void onClose() {
        // Saving happens on every close, whether from Done, the settings key or Escape.
        StlConfig.save();
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means the game is not paused while this screen is open.
        return false;
    }

    /**
     * Reads selection through a supplier on every frame, so the highlight follows the tab field
     * without rebuilding.
     */
    private static final class TabButton extends AbstractButton {
        private final BooleanSupplier selected;
        private final Runnable action;

        TabButton(int x, int y, int w, int h, Component label, BooleanSupplier selected,
                  Runnable action) {
            super(x, y, w, h, label);
            this.selected = selected;
            this.action = action;
        }

        @Override
        public void onPress() {
            action.run();
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            boolean sel = selected.getAsBoolean();
            int accent = 0xFF000000 | Colors.accent();
            // The selected tab gets the hover fill, a 2-pixel accent stripe on its left and
            // accent-coloured text.
            g.fill(getX(), getY(), getX() + width, getY() + height,
                    sel ? Controls.BG_HOVER : isHoveredOrFocused() ? 0xFF1E1E2A : 0xFF16161F);
            if (sel) g.fill(getX(), getY(), getX() + 2, getY() + height, accent);
            Font f = Minecraft.getInstance().font;
            String s = Controls.Control.fit(f, getMessage().getString(), width - 12);
            g.drawString(f, s, getX() + 8, getY() + (height - 8) / 2, sel ? accent : Controls.TEXT, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
