/*
 * Builds the framed setting widgets that QuickSettingsScreen places in its scrolling rows: a
 * two-state switch, a stepping selector shared by two option kinds, a read-only text cell and a
 * numeric slider. Each widget reads the current value through its option's getter supplier every
 * frame and writes through the setter consumer, so the option holds the state and the widget keeps
 * only a reference to it. Every write in this file is followed by changed(), which marks StlConfig
 * dirty. Drawing shares frame() for the bordered look and fit() for shortening text to a pixel
 * width.
 */
package com.calnevo.singthelyrics.gui;

import com.calnevo.singthelyrics.config.Settings;
import com.calnevo.singthelyrics.config.StlConfig;
import com.calnevo.singthelyrics.render.Colors;

import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Settings widgets used by the scrolling panel of {@link QuickSettingsScreen}.
 */
final class Controls {
    /**
     * Shared ARGB palette with full alpha. QuickSettingsScreen reuses BG_HOVER, BORDER, TEXT and MUTED.
     */
    static final int BG = 0xFF1B1B26;
    /**
     * Inner fill that frame() uses for a hovered or focused control; BORDER is the matching outer
     * edge.
     */
    static final int BG_HOVER = 0xFF262636;
    static final int BORDER = 0xFF34344A;
    static final int TEXT = 0xFFE8E8F0;
    static final int MUTED = 0xFF9A9AB0;

    private Controls() {
    }

    /**
     * Shared behaviour: flat framed styling and the one place a mutation marks
     * the config dirty.
     */
    abstract static class Control extends AbstractWidget {
        /**
         * The option this widget edits; its name also becomes the widget message, which default
         * narration reads.
         */
        final Settings.Opt opt;

        Control(Settings.Opt opt, int x, int y, int w, int h) {
            super(x, y, w, h, opt.name());
            this.opt = opt;
        }

        /**
         * Every mutation funnels through here: flags the config dirty so the
         * screen's save at close persists it.
         */
        static void changed() {
            StlConfig.markDirty();
        }

        /**
         * Fills the whole rectangle with the edge colour, then fills a rectangle inset by one
         * pixel, so a 1-pixel border shows around the fill.
         */
        void frame(GuiGraphics g, boolean hot) {
            g.fill(getX(), getY(), getX() + width, getY() + height, hot ? BORDER : 0xFF2A2A3A);
            g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, hot ? BG_HOVER : BG);
        }

        /**
         * Returns s unchanged when it fits; otherwise keeps the widest prefix that leaves room for
         * the ellipsis and appends it. Math.max(0, ...) stops the budget going negative when max
         * is narrower than the ellipsis, and then the result is the ellipsis alone, which can be
         * wider than max.
         */
        static String fit(Font f, String s, int max) {
            if (f.width(s) <= max) return s;
            return f.plainSubstrByWidth(s, Math.max(0, max - f.width("\u2026"))) + "\u2026";
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /**
     * A boolean drawn as a sliding switch: the On/Off word on the left, track on
     * the right, thumb snapped fully left or right.
     */
    static final class Toggle extends Control {
        private final Settings.Bool b;

        Toggle(Settings.Bool b, int x, int y, int w, int h) {
            super(b, x, y, w, h);
            this.b = b;
        }

        @Override
        public void onClick(double mx, double my) {
            // The whole widget is the hit area, and a click stores the negation of the current
            // value.
            b.set().accept(!b.get().get());
            changed();
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            boolean on = b.get().get();
            Font f = Minecraft.getInstance().font;
            frame(g, isHoveredOrFocused());
            // ORing forces the alpha byte to 0xFF, so only the low 24 bits of the accent colour
            // affect the track.
            int accent = 0xFF000000 | Colors.accent();
            int kw = 22, kh = 10;
            // The track is 22 by 10 pixels, 5 pixels in from the right edge and vertically
            // centred; for a 20-pixel-tall widget ty is getY() + 5.
            int tx = getX() + width - kw - 5, ty = getY() + (height - kh) / 2;
            g.fill(tx, ty, tx + kw, ty + kh, on ? accent : 0xFF44445A);
            // The knob is a kh-wide square at the right end of the track when on (tx + 12) and at
            // the left end when off; the next fill insets it by one pixel.
            int knob = on ? tx + kw - kh : tx;
            g.fill(knob + 1, ty + 1, knob + kh - 1, ty + kh - 1, on ? 0xFF0E0E16 : 0xFFB8B8C8);
            String word = Component.translatable(on ? "singthelyrics.ui.on" : "singthelyrics.ui.off").getString();
            // The word gets the width left of the track, minus margins, and (height - 8) / 2
            // centres an 8-pixel text line, for example 6 pixels down in a 20-pixel row.
            g.drawString(f, fit(f, word, width - kw - 14), getX() + 6, getY() + (height - 8) / 2,
                    on ? TEXT : MUTED, false);
        }
    }

    /**
     * Generic cycling control drawn as "\u2039 value \u203A". A left click steps
     * forward; a right click, or a left click on the left arrow, steps back.
     */
    static final class Cycle extends Control {
        /**
         * Called with -1 or +1. The label supplier is read again on every frame, so the text
         * follows changes made anywhere.
         */
        private final IntConsumer cycle;
        private final Supplier<Component> label;

        Cycle(Settings.Choice<?> c, int x, int y, int w, int h) {
            // Forwards the direction to the choice and builds the label from its current value
            // through Settings.Choice.label.
            this(c, dir -> c.cycle(dir), () -> Settings.Choice.label(c.get().get()), x, y, w, h);
        }

        Cycle(Settings.Pick p, int x, int y, int w, int h) {
            this(p, p::cycle, p::current, x, y, w, h);
        }

        private Cycle(Settings.Opt o, IntConsumer cycle, Supplier<Component> label, int x, int y, int w, int h) {
            super(o, x, y, w, h);
            this.cycle = cycle;
            this.label = label;
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            if (active && visible && isMouseOver(mx, my)) {
                if (button == 0 || button == 1) {
                    // The right button always steps back. A left click also steps back inside the
                    // 14-pixel arrow zone: with getX() at 100, a click at 110 goes back and one at
                    // 114 goes forward.
                    boolean back = button == 1 || mx < getX() + 14;
                    cycle.accept(back ? -1 : 1);
                    changed();
                    // This override replaces the inherited click path, so it plays the press sound
                    // itself and returns true to consume the click.
                    playDownSound(Minecraft.getInstance().getSoundManager());
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean keyPressed(int key, int scan, int mods) {
            // Keys are ignored unless this widget is focused. Unmatched keys return false, so the
            // screen can still handle them.
            if (!isFocused()) return false;
            // Left steps back; Right, Enter and Space step forward.
            if (key == GLFW.GLFW_KEY_LEFT) { cycle.accept(-1); changed(); return true; }
            if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE) {
                cycle.accept(1); changed(); return true;
            }
            return false;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            Font f = Minecraft.getInstance().font;
            boolean hot = isHoveredOrFocused();
            frame(g, hot);
            int ty = getY() + (height - 8) / 2;
            int arrow = hot ? 0xFF000000 | Colors.accent() : MUTED;
            g.drawString(f, "\u2039", getX() + 5, ty, arrow, false);
            g.drawString(f, "\u203A", getX() + width - 5 - f.width("\u203A"), ty, arrow, false);
            // 28 pixels are reserved for the two arrows and their margins, and the value is
            // centred in the remaining width.
            String v = fit(f, label.get().getString(), width - 28);
            g.drawString(f, v, getX() + (width - f.width(v)) / 2, ty, TEXT, false);
        }
    }

    /**
     * Read-only value. Renders as plain right-aligned text, not a framed
     * control, and is inactive so it cannot be clicked.
     */
    static final class InfoText extends Control {
        private final Settings.Info info;

        InfoText(Settings.Info info, int x, int y, int w, int h) {
            super(info, x, y, w, h);
            this.info = info;
            // While inactive, the widget does not respond as a normal clickable control.
            this.active = false;
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Always declines the click, so it passes to other listeners and never focuses this
            // widget.
            return false;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            // Plain right-aligned value, no frame.
            Font f = Minecraft.getInstance().font;
            // Leaves a 2-pixel margin on each side; the text is right-aligned to 2 pixels from the
            // right edge.
            String v = fit(f, info.value().get().getString(), width - 4);
            g.drawString(f, v, getX() + width - 2 - f.width(v), getY() + (height - 8) / 2, MUTED, false);
        }
    }

    /** Drag/arrow-key slider for a numeric setting, with live value readout. */
    static final class Slider extends Control {
        private final Settings.Num n;

        Slider(Settings.Num n, int x, int y, int w, int h) {
            super(n, x, y, w, h);
            this.n = n;
        }

        private void setFromMouse(double mx) {
            // Maps the pointer onto the track, which runs from 4 pixels inside each edge, and
            // clamps it to 0..1. With getX() at 100 and width 108, the track is 104..204; a
            // pointer at 154 gives t = 0.5 and the value min + 0.5 * (max - min). Drags past
            // either end pin to the limit.
            double t = Math.max(0, Math.min(1, (mx - (getX() + 4)) / (width - 8)));
            // The raw value passes through n.snap before it is stored.
            n.set().accept(n.snap(n.min() + t * (n.max() - n.min())));
            changed();
        }

        @Override
        public void onClick(double mx, double my) {
            setFromMouse(mx);
        }

        @Override
        protected void onDrag(double mx, double my, double dx, double dy) {
            // Every drag event writes a value and marks the config dirty, not only the release.
            setFromMouse(mx);
        }

        @Override
        public boolean keyPressed(int key, int scan, int mods) {
            if (!isFocused()) return false;
            int dir = key == GLFW.GLFW_KEY_LEFT ? -1 : key == GLFW.GLFW_KEY_RIGHT ? 1 : 0;
            if (dir == 0) return false;
            // Moves one step from the stored value, not from the knob position, then snaps it.
            n.set().accept(n.snap(n.get().get() + dir * n.step()));
            changed();
            return true;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            Font f = Minecraft.getInstance().font;
            boolean hot = isHoveredOrFocused();
            frame(g, hot);
            double v = n.get().get();
            // Places the value within the range: 0 at min and 1 at max.
            float t = (float) ((v - n.min()) / (n.max() - n.min()));
            // The track is 2 pixels tall, 5 pixels above the bottom edge, and inset 4 pixels on
            // each side like the mouse mapping.
            int x0 = getX() + 4, x1 = getX() + width - 4, ty = getY() + height - 5;
            int accent = 0xFF000000 | Colors.accent();
            g.fill(x0, ty, x1, ty + 2, 0xFF3A3A50);
            // The accent fill runs up to the knob, which is 4 pixels wide and 6 pixels tall and
            // centred on the track.
            int kx = x0 + Math.round((x1 - x0) * t);
            g.fill(x0, ty, kx, ty + 2, accent);
            g.fill(kx - 2, ty - 2, kx + 2, ty + 4, hot ? 0xFFFFFFFF : 0xFFCFCFE0);
            String s = fit(f, n.format(v).getString(), width - 8);
            // The formatted readout sits near the top, above the track.
            g.drawString(f, s, getX() + (width - f.width(s)) / 2, getY() + 3, TEXT, false);
        }
    }
}
