package com.calnevo.singthelyrics.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calnevo.singthelyrics.audio.Spectrum;
import com.calnevo.singthelyrics.config.Enums;
import com.calnevo.singthelyrics.config.StlConfig;
import com.calnevo.singthelyrics.lyrics.LyricsService;
import com.calnevo.singthelyrics.media.NowPlaying;
import com.calnevo.singthelyrics.media.TrackInfo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The in-game Now-Playing card: cover art (optionally wrapped in its spectrum
 * ring), title/artist, an album or lyrics-status line, elapsed/total time,
 * progress bar and an optional visualizer strip, plus the visualizer above the
 * hotbar. Opacity, position, visibility and scale come from {@link StlConfig}.
 */
public final class NowPlayingWidget {
    private static final int W = 196;
    private static final int PAD = 6;
    private static final int COVER = 40;
    private static final int MARGIN = 8;

    private static float vinylAngle;
    private static long lastNs;

    private NowPlayingWidget() {
    }

    public static void render(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        StlConfig c = StlConfig.get();
        TrackInfo t = NowPlaying.current();

        // The timestamp is taken before the early return below, so a hidden card does not build up
        // a large step for when it reappears.
        long now = System.nanoTime();
        // The first frame gives 0, and any gap over 0.1 s counts as 0.1 s, so after a stall the
        // vinyl never jumps ahead.
        float dt = lastNs == 0 ? 0f : Math.min(0.1f, (now - lastNs) / 1e9f);
        lastNs = now;

        if (t == null || (c.hideWhenPaused && !t.playing())) return;

        // The spectrum is analysed whenever EITHER the in-card strip OR the
        // full-width hotbar bars need it.
        boolean vizAnywhere = c.showVisualizer;
        if (vizAnywhere) Spectrum.update(c.visualizerBars, c.visualizerSensitivity, t);

        if (t.playing() && c.spinVinyl) {
            // This turns 200 degrees per second times vinylSpeed; at speed 1 that is one turn
            // every 1.8 s. The % 360 keeps the float small.
            vinylAngle = (vinylAngle + dt * 200f * (float) c.vinylSpeed) % 360f;
        }

        // ABOVE_HOTBAR only drops the card strip and WIDGET only drops the hotbar bars. Any other
        // placement draws both.
        boolean vizInWidget = vizAnywhere && c.visualizerPlace != Enums.VisualizerPlace.ABOVE_HOTBAR;
        boolean vizAboveHotbar = vizAnywhere && c.visualizerPlace != Enums.VisualizerPlace.WIDGET;

        if (c.showWidget) drawCard(g, mc.font, c, t, vizInWidget);
        if (vizAboveHotbar && !mc.options.hideGui) drawHotbarVisualizer(g, c);
    }

    private static void drawCard(GuiGraphics g, Font font, StlConfig c, TrackInfo t, boolean viz) {
        boolean ring = viz && c.visualizerType == Enums.VisualizerType.RING;
        boolean strip = viz && !ring;
        boolean cover = c.coverShape != Enums.CoverShape.OFF;
        int vizH = (int) Math.round(c.visualizerHeight);

        // Layout:        title y8 · artist y20 · extra y32 · time y52 · (strip @64).
        int h = 62 + (strip ? (vizH + 4) : 0) + PAD - 2;

        float s = (float) c.widgetScale;
        int sw = g.guiWidth(), sh = g.guiHeight();
        // The scaled size is used only to place the card. Everything drawn below uses the unscaled
        // W and h, because the pose applies the scale.
        int pw = Math.round(W * s), ph = Math.round(h * s);
        int x = switch (c.widgetCorner) {
            case TOP_LEFT, BOTTOM_LEFT -> MARGIN;
            case TOP_CENTER -> (sw - pw) / 2;
            // Every other corner sits against the right edge.
            default -> sw - pw - MARGIN;
        };
        int y = switch (c.widgetCorner) {
            // Bottom corners sit 24 px higher than the margin alone would put them.
            case BOTTOM_LEFT, BOTTOM_RIGHT -> sh - ph - MARGIN - 24;
            default -> MARGIN;
        };

        float alpha = (float) c.widgetOpacity;
        int accent = Colors.accent();
        // The whole card is drawn under one scale so every size scales uniformly.
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(s, s, 1f);

        // Card body: rounded shell in a deep neutral, a soft accent wash across the
        // top, and an accent rule along the bottom.
        roundedFill(g, 0, 0, W, h, Colors.argb(0x0E0E16, 0.78f * alpha));
        g.fillGradient(0, 0, W, h / 2, Colors.argb(accent, 0.10f * alpha), 0);
        g.fill(2, h - 1, W - 2, h, Colors.argb(accent, 0.55f * alpha));

        int tx = PAD;
        if (cover) {
            // With a ring, the cover shrinks from 40 to 30 and is centred in the 40 px slot at an
            // offset of 5, leaving room for the bars.
            int cs = ring ? (COVER - 10) : COVER;
            int cx = PAD + (COVER - cs) / 2, cy = PAD + (COVER - cs) / 2;
            // The ring starts at radius 16, one pixel outside the 30 px cover.
            if (ring) Visualizer.drawRing(g, PAD + COVER / 2f, PAD + COVER / 2f, cs / 2f + 1f, 5f, alpha);
            // Fade the cover texture with the card opacity, then restore the shader colour.
            RenderSystem.enableBlend();
            // The shader colour is global state, so it must be reset to opaque white after the
            // blit or later draws would stay faded.
            RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
            if (c.coverShape == Enums.CoverShape.VINYL) {
                pose.pushPose();
                // This translates to the cover centre and then blits at -cs/2, so the vinyl spins
                // about its own centre.
                pose.translate(cx + cs / 2f, cy + cs / 2f, 0);
                pose.mulPose(Axis.ZP.rotationDegrees(vinylAngle));
                g.blit(CoverArt.texture(c.coverShape), -cs / 2, -cs / 2, cs, cs, 0, 0,
                        CoverArt.SIZE, CoverArt.SIZE, CoverArt.SIZE, CoverArt.SIZE);
                pose.popPose();
            } else {
                g.blit(CoverArt.texture(c.coverShape), cx, cy, cs, cs, 0, 0,
                        CoverArt.SIZE, CoverArt.SIZE, CoverArt.SIZE, CoverArt.SIZE);
            }
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            tx = PAD + COVER + 7;
        } else if (ring) {
            Visualizer.drawRing(g, PAD + COVER / 2f, PAD + COVER / 2f, 14f, 5f, alpha);
            tx = PAD + COVER + 7;
        }
        int textW = W - tx - PAD;

        // Text alpha has a floor of 16 of 255, so it stays faintly visible even at zero opacity.
        int alphaBits = (Math.max(16, Math.round(alpha * 255)) << 24);
        g.drawString(font, ellipsize(font, t.title(), textW), tx, 8, alphaBits | accent, true);
        g.drawString(font, ellipsize(font, t.artist(), textW), tx, 20, alphaBits | 0xD6D6E0, true);
        String third = switch (LyricsService.state()) {
            case LOADING -> Component.translatable("singthelyrics.hud.searching").getString();
            case NOT_FOUND -> Component.translatable("singthelyrics.hud.no_lyrics").getString();
            case ERROR -> Component.translatable("singthelyrics.hud.lyrics_error").getString();
            default -> t.album();
        };
        if (!third.isBlank()) {
            g.drawString(font, ellipsize(font, third, textW), tx, 32, alphaBits | 0x8E8EA2, false);
        }
        if (!t.playing()) {
            String paused = "❚❚";
            g.drawString(font, paused, W - PAD - font.width(paused), 32, alphaBits | 0xB0B0C0, false);
        }

        // Timeline row: elapsed time │ progress bar │ total time.
        int py = 52;
        long pos = t.positionNow();
        long dur = t.durationMs();
        String l = time(pos);
        // With an unknown duration this shows "--:--" and the bar has no fill or playhead.
        String r = dur > 0 ? time(dur) : "--:--";
        int lw = font.width(l), rw = font.width(r);
        int timeColor = 0xB8B8C8;
        g.drawString(font, l, PAD, py, alphaBits | timeColor, false);
        g.drawString(font, r, W - PAD - rw, py, alphaBits | timeColor, false);

        // The bar runs between the two time labels with a 5 px gap on each side.
        int bx0 = PAD + lw + 5, bx1 = W - PAD - rw - 5, by = py + 3;
        // Flat neutral track; the accent fill on top shows the progress.
        g.fill(bx0, by, bx1, by + 2, Colors.argb(0xFFFFFF, 0.18f * alpha));
        if (dur > 0) {
            // Clamped to 1 so a position past the duration never overruns the bar.
            int fill = bx0 + Math.round((bx1 - bx0) * Math.min(1f, (float) pos / dur));
            g.fill(bx0, by, fill, by + 2, alphaBits | accent);
            g.fill(fill - 1, by - 1, fill + 1, by + 3, alphaBits | 0xFFFFFF); // bright playhead
        }

        if (strip) {
            // Visualizer strip below the timeline.
            int vy = py + 12;
            Visualizer.drawRect(g, PAD, vy, W - 2 * PAD, vizH, c.visualizerType, alpha);
        }

        pose.popPose();
    }

    /**
     * Draws the visualizer above the HUD hotbar, spanning the full hotbar width.
     * The bottom edge is moved up when armor or absorption is shown and down when
     * the player can't be hurt; the Y offset in {@link StlConfig} nudges it further.
     * A RING type is drawn as MIRROR here.
     */
    private static void drawHotbarVisualizer(GuiGraphics g, StlConfig c) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Matches the vanilla hotbar width, so the bars line up with the hotbar.
        int w = 182;
        int h = (int) Math.round(c.visualizerHeight);
        int x = (g.guiWidth() - w) / 2;
        int bottom = g.guiHeight() - 50 - c.hotbarVisualizerOffset;
        // With armor or absorption showing, lift the bars one row.
        if (mc.player.getArmorValue() > 0 || mc.player.getAbsorptionAmount() > 0) bottom -= 10;
        // Without the survival status rows, lower the bars towards the hotbar.
        if (mc.gameMode != null && !mc.gameMode.canHurtPlayer()) bottom += 18;
        Enums.VisualizerType type = c.visualizerType == Enums.VisualizerType.RING
                ? Enums.VisualizerType.MIRROR : c.visualizerType;
        Visualizer.drawRect(g, x, bottom - h, w, h, type, 1f);
    }

    /** Fills a rectangle with softly rounded corners (a few single pixels shaved off). */
    private static void roundedFill(GuiGraphics g, int x0, int y0, int x1, int y1, int argb) {
        g.fill(x0 + 2, y0, x1 - 2, y1, argb);
        g.fill(x0, y0 + 2, x0 + 2, y1 - 2, argb);
        g.fill(x1 - 2, y0 + 2, x1, y1 - 2, argb);
        g.fill(x0 + 1, y0 + 1, x0 + 2, y0 + 2, argb);
        g.fill(x1 - 2, y0 + 1, x1 - 1, y0 + 2, argb);
        g.fill(x0 + 1, y1 - 2, x0 + 2, y1 - 1, argb);
        g.fill(x1 - 2, y1 - 2, x1 - 1, y1 - 1, argb);
    }

    static String ellipsize(Font font, String s, int max) {
        // A null title, artist or album becomes an empty line.
        if (s == null) return "";
        if (font.width(s) <= max) return s;
        // Room for the "…" is reserved first. If max is narrower than the ellipsis, only "…" is
        // left.
        return font.plainSubstrByWidth(s, Math.max(0, max - font.width("…"))) + "…";
    }

    private static String time(long ms) {
        // Negative times show as 0:00. Minutes never roll into hours, so 3725000 ms gives "62:05".
        long sec = Math.max(0, ms / 1000);
        return (sec / 60) + ":" + String.format("%02d", sec % 60);
    }
}
