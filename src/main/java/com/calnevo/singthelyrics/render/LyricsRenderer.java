package com.calnevo.singthelyrics.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.calnevo.singthelyrics.config.Enums;
import com.calnevo.singthelyrics.config.StlConfig;
import com.calnevo.singthelyrics.lyrics.LyricLine;
import com.calnevo.singthelyrics.lyrics.Lyrics;
import com.calnevo.singthelyrics.lyrics.LyricsService;
import com.calnevo.singthelyrics.media.NowPlaying;
import com.calnevo.singthelyrics.media.TrackInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the active lyric line either as a camera-facing billboard placed in
 * the world or as a screen text overlay. The frame is rebuilt every render
 * call from the current playback position.
 */
public final class LyricsRenderer {
    private LyricsRenderer() {}

    private static final int FULL_BRIGHT = 0x00F000F0;
    private static final int ROW_H = 10;
    private static final float DIM = 0.45f;

    // Placement state. The anchor is a fixed point in space the text is drawn
    // at; the camera just looks at it.
    private static final Random RNG = new Random();
    private static Vec3 anchor;
    /** Which line the anchor was rolled for (startMs). Long.MIN_VALUE = none yet. */
    private static long anchorLineStart = Long.MIN_VALUE;
    private static String anchorTrack = "";
    private static double anchorScaleComp = 1.0d;
    private static boolean sideRight = false;
    private static Vec3 lastCam;
    private record Frame(List<String> rows, LyricAnimator.State anim, float karaoke,
                         List<String> preview, float countdown, Style style, Style dotsStyle,
                         long lineStart) {}

    private static final long INSTRUMENTAL_MIN_MS = 14_000L;

    private static Frame buildFrame() {
        StlConfig c = StlConfig.get();
        if (!c.showLyrics) return null;
        TrackInfo t = NowPlaying.current();
        if (t == null || (c.hideWhenPaused && !t.playing())) return null;
        Lyrics lyr = LyricsService.current();
        // Lyrics fetched for another track are ignored until the keys match.
        if (lyr.isEmpty() || !lyr.key().equals(t.key())) return null;

        long pos = t.positionNow() + c.syncOffsetMs;
        int idx = lyr.indexAt(pos);
        LyricLine nxt = lyr.nextSung(idx);
        LyricLine cur = lyr.get(idx);
        Font font = Minecraft.getInstance().font;
        Style st = style(c);

        long lineStart = cur == null ? 0 : cur.startMs();
        // The gap is measured from the current line's start, or from 0 when no line is current.
        boolean longGap = nxt != null && nxt.startMs() - lineStart >= INSTRUMENTAL_MIN_MS;
        // Before a long gap, end a sung line at an estimate based on its text
        // length, so the countdown starts when the singing ends rather than
        // when the next line begins.
        long end = cur == null ? 0 : cur.endMs();
        if (cur != null && !cur.blank() && longGap && c.instrumentalCountdown) {
            // Example: a 30-character line ends 4200 ms after its start. Very short lines still
            // get 3000 ms and long ones at most 8000 ms.
            end = cur.startMs() + Math.max(3000L, Math.min(8000L,
                    cur.text().length() * 140L));
        }

        // Instrumental countdown: dots stay full for a while, then drain until
        // the next line starts.
        float countdown = -1f;
        if (c.instrumentalCountdown && nxt != null && longGap
                && (cur == null || cur.blank() || pos >= end)) {
            // The countdown starts at a blank line's own start, else at the estimated end of the
            // sung line, else at 0.
            long from = cur == null ? 0 : (cur.blank() ? cur.startMs() : end);
            // Example: a 15000 ms gap gives hold min(5000, 4000) = 4000 and drain 11000, so 9500
            // ms after from p is 5500 / 11000 = 0.5. Max(1, drain) avoids a divide by zero, and p
            // stays negative during the hold, so no dots show yet.
            long hold = Math.min((nxt.startMs() - from) / 3, 4000); // full for the first stretch
            long drain = nxt.startMs() - from - hold;
            float p = (float) (pos - from - hold) / Math.max(1, drain);
            if (p >= 0) countdown = Math.min(1f, p);
        }

        if (cur == null || cur.blank() || pos >= end) {
            if (countdown < 0) return null; // nothing playing, no countdown: invisible
            // An empty rows list together with a countdown of 0 or more is what makes drawFrame
            // draw the dots.
            return new Frame(List.of(), null, 0, List.of(), countdown, st, Style.EMPTY, lineStart);
        }

        String line = c.uppercase ? cur.text().toUpperCase(Locale.ROOT)
                                  : cur.text();
        List<String> rows = wrap(font, st, line, c.lineWidth);
        // Counts row characters only, so the spaces dropped at row breaks are not counted.
        int total = 0;
        for (String r : rows) total += r.length();

        // Word lengths come from the whole line, not the wrapped rows.
        String[] words = line.trim().split("\\s+");
        int[] wordLens = new int[words.length];
        for (int i = 0; i < words.length; i++) wordLens[i] = words[i].length();

        LyricAnimator.State anim = LyricAnimator.animate(
                c.animation, c.appearStyle, total,
                pos - cur.startMs(), end - pos, wordLens);

        float karaoke = c.karaoke
                ? Math.min(1f, (pos - cur.startMs()) / Math.max(1f, (end - cur.startMs()) * 0.85f))
                : -1f;

        List<String> preview = List.of();
        // Shows the next line only when it starts within 12 s.
        if (c.nextLinePreview && nxt != null && nxt.startMs() - pos < 12_000) {
            String nline = c.uppercase ? nxt.text().toUpperCase(Locale.ROOT)
                                       : nxt.text();
            preview = wrap(font, st, nline, c.lineWidth);
        }
        return new Frame(rows, anim, karaoke, preview, -1f, st, Style.EMPTY, cur.startMs());
    }

    private static Style style(StlConfig c) {
        return Style.EMPTY
                .withFont(ResourceLocation.fromNamespaceAndPath(c.font.namespace, c.font.path))
                .withBold(c.bold);
    }

    // ---- drawing primitives -------------------------------------------------

    private static FormattedCharSequence seq(String s, Style st) {
        return Component.literal(s).withStyle(st).getVisualOrderText();
    }

    private static int width(Font f, Style st, String s) {
        return f.width(Component.literal(s).withStyle(st));
    }

    private static List<String> wrap(Font font, Style st, String text, int max) {
        List<String> rows = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        for (String w : text.trim().split("\\s+")) {
            // A word wider than max still takes a row of its own and is never split. Empty or
            // blank text yields no rows.
            String t = row.isEmpty() ? w : row + " " + w;
            if (!row.isEmpty() && width(font, st, t) > max) {
                rows.add(row.toString());
                row.setLength(0);
                row.append(w);
            } else {
                row.setLength(0); row.append(t);
            }
        }
        if (!row.isEmpty()) rows.add(row.toString());
        return rows;
    }

    private static void drawFrame(Frame fr, PoseStack pose, MultiBufferSource buf, boolean world) {
        StlConfig c = StlConfig.get();
        Font font = Minecraft.getInstance().font;
        int accent = Colors.accent();
        Font.DisplayMode mode = world
                ? (c.throughWalls ? Font.DisplayMode.SEE_THROUGH : Font.DisplayMode.POLYGON_OFFSET)
                : Font.DisplayMode.NORMAL;

        if (fr.countdown >= 0 && fr.rows.isEmpty()) {
            drawCountdown(font, pose, buf, fr.countdown, accent, mode, world);
            return;
        }
        LyricAnimator.State a = fr.anim;
        int total = fr.rows.size() + (fr.preview.isEmpty() ? 0 : fr.preview.size());
        // Centres the current rows and the preview rows together on the origin, e.g. 3 rows gives
        // top -15.
        float top = -total * ROW_H / 2f;

        // Animation offsets and scale apply only to the current-line rows. The preview is drawn
        // after the pop and stays still.
        pose.pushPose();
        pose.translate(a.shakeX(), a.yOffset() + a.shakeY(), 0);
        pose.scale(a.scale(), a.scale(), 1f);

        int totalChars = 0;
        for (String r : fr.rows) totalChars += r.length();
        // A negative value means no limit. MAX_VALUE minus row lengths cannot overflow.
        int visibleLeft = a.visibleChars() < 0 ? Integer.MAX_VALUE : a.visibleChars();
        int karaokeChars = fr.karaoke < 0 ? Integer.MAX_VALUE : Math.round(totalChars * fr.karaoke);

        // The backing fades together with the text.
        int bgArgb = Colors.argb(0x000000, (float) c.backgroundOpacity * a.alpha());
        // A flash blends the accent up to 80% toward white.
        int baseColor = a.flash() > 0 ? Colors.mix(accent, 0xFFFFFF, a.flash() * 0.8f) : accent;

        for (int i = 0; i < fr.rows.size(); i++) {
            String row = fr.rows.get(i);
            // Both budgets run across rows in order. visibleLeft stops later rows once the
            // typed-in characters run out.
            int show = Math.min(row.length(), visibleLeft);
            visibleLeft -= show;
            int lit = Math.min(show, Math.max(0, karaokeChars));
            // This is subtracted by the full row length, so it goes negative once the fill is
            // behind this row. Max(0, ...) above then keeps later rows unlit.
            karaokeChars -= row.length();

            float y = top + i * ROW_H;
            float x = -width(font, fr.style, row) / 2f;
            if (show <= 0) continue;

            // lit never exceeds show, so both substrings stay in range.
            String head = row.substring(0, lit);
            String tail = row.substring(lit, show);

            if (a.glitch() > 0.01f) {
                float o = 1.6f * a.glitch();
                String vis = row.substring(0, show);
                text(font, pose, buf, seq(vis, fr.style), x - o, y,
                        Colors.argb(0xFF2448, 0.55f * a.alpha() * a.glitch()), false, 0, mode, c, world, Z_GLITCH);
                text(font, pose, buf, seq(vis, fr.style), x + o, y,
                        Colors.argb(0x22E6FF, 0.55f * a.alpha() * a.glitch()), false, 0, mode, c, world, Z_GLITCH);
            }
            if (!head.isEmpty()) {
                text(font, pose, buf, seq(head, fr.style), x, y, Colors.argb(baseColor, a.alpha()),
                        true, bgArgb, mode, c, world, 0);
            }
            if (!tail.isEmpty()) {
                float tx = x + width(font, fr.style, head);
                boolean unsung = fr.karaoke >= 0;
                int col = unsung ? Colors.mix(baseColor, 0xFFFFFF, 0.35f) : baseColor;
                text(font, pose, buf, seq(tail, fr.style), tx, y,
                        Colors.argb(col, a.alpha() * (unsung ? 0.55f : 1f)), true, bgArgb, mode, c, world, 0);
            }
        }
        pose.popPose();

        float y0 = top + fr.rows.size() * ROW_H + 2f;
        for (int i = 0; i < fr.preview.size(); i++) {
            String row = fr.preview.get(i);
            float x = -width(font, fr.style, row) / 2f;
            text(font, pose, buf, seq(row, fr.style), x, y0 + i * ROW_H,
                    Colors.argb(Colors.scale(accent, 0.8f), DIM), false, 0, mode, c, world, 0);
        }
    }

    /** Five dots where the lyric will appear, filling left→right. */
    private static void drawCountdown(Font font, PoseStack pose, MultiBufferSource buf,
                                       float p, int accent, Font.DisplayMode mode, boolean world) {
        StlConfig c = StlConfig.get();
        int dots = 5;
        float filled = p * dots; // e.g. 4.3 → four full, one partial
        // The dots are fully faded in at p = 0.125.
        float fade = Math.min(1f, p * 8f); // quick fade-in
        float spacing = 8f;
        // Centres the five dots, so x0 is -16 with spacing 8.
        float x0 = -(dots - 1) * spacing / 2f;
        for (int i = 0; i < dots; i++) {
            float fill = LyricAnimator.clamp01(filled - i);
            int col = Colors.mix(Colors.scale(accent, 0.35f), accent, fill);
            float a = (0.4f + 0.6f * fill) * fade;
            String dot = "●";
            float w = font.width(dot);
            text(font, pose, buf, seq(dot, Style.EMPTY), x0 + i * spacing - w / 2f, -4f,
                    Colors.argb(col, a), true, 0, mode, c, world, 0);
        }
    }

    /**
     * The diagonals use about 1/√2, so all eight offsets lie at distance 1 before scaling by r.
     */
    private static final float[][] RING8 = {
            {-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-.71f, -.71f}, {.71f, -.71f}, {-.71f, .71f}, {.71f, .71f}};

    /** Depth layers for the background, effect and glitch passes. */
    private static final float Z_BACKGROUND = 4.0f;
    private static final float Z_EFFECT = 3.0f;
    private static final float Z_GLITCH = 1.5f;

    private static void text(Font font, PoseStack pose, MultiBufferSource buf, FormattedCharSequence s,
                              float x, float y, int argb, boolean fx, int bg,
                              Font.DisplayMode mode, StlConfig c, boolean world, float z) {
        int alpha = (argb >>> 24) & 0xFF;
        // Alpha is checked before any pushPose, so an early return leaves the pose stack balanced.
        if (alpha < 4) return; // never submit a virtually-invisible pass
        float af = alpha / 255f;
        // The backing pass sits deepest and is drawn only when its own alpha reaches 4. Its glyphs
        // get alpha 4, as the font draws a text alpha under 4 opaque.
        if (bg != 0 && (bg >>> 24) >= 4) {
            layer(pose, world, Z_BACKGROUND); font.drawInBatch(s, x, y, 0x04000000, false, pose.last().pose(), buf, mode, bg, FULL_BRIGHT); pose.popPose();
        }
        Enums.TextEffect e = fx ? c.textEffect : Enums.TextEffect.NONE;
        if (e != Enums.TextEffect.NONE) {
            layer(pose, world, z + Z_EFFECT);
            float k = (float) c.glowStrength;
            int glow = glowColor(c, argb & 0xFFFFFF);
            switch (e) {
                case SHADOW ->
                    // Darkened copy offset by one pixel.
                    font.drawInBatch(s, x + 1f, y + 1f, Colors.argb(Colors.scale(argb & 0xFFFFFF, 0.25f), af),
                            false, pose.last().pose(), buf, mode, 0, FULL_BRIGHT);
                case OUTLINE -> ring(font, pose, buf, s, x, y, 1f, Colors.argb(glow, af * Math.min(1f, 0.4f + k)), mode);
                case GLOW_OUTLINE -> {
                    ring(font, pose, buf, s, x, y, 1.15f, Colors.argb(glow, af * 0.14f * k), mode);
                    ring(font, pose, buf, s, x, y, 0.6f, Colors.argb(glow, af * 0.42f * k), mode);
                }
                case SOFT_GLOW -> {
                    ring(font, pose, buf, s, x, y, 2.2f, Colors.argb(glow, af * 0.05f * k), mode);
                    ring(font, pose, buf, s, x, y, 1.5f, Colors.argb(glow, af * 0.09f * k), mode);
                    ring(font, pose, buf, s, x, y, 0.8f, Colors.argb(glow, af * 0.16f * k), mode);
                }
            }
            pose.popPose();
        }
        // The main text is drawn last at its own depth, so effect passes at z + 3 lie behind it.
        layer(pose, world, z); font.drawInBatch(s, x, y, argb, false, pose.last().pose(), buf, mode, 0, FULL_BRIGHT); pose.popPose();
    }

    /** Draws eight copies of the text offset around a circle of radius r. */
    private static void ring(Font font, PoseStack pose, MultiBufferSource buf,
                              FormattedCharSequence s, float x, float y, float r, int argb,
                              Font.DisplayMode mode) {
        // Glow rings at low strength fall below alpha 4 and are skipped, as the font would draw
        // them opaque.
        if ((argb >>> 24) < 4) return;
        for (float[] d : RING8)
            font.drawInBatch(s, x + d[0] * r, y + d[1] * r, argb, false, pose.last().pose(),
                    buf, mode, 0, FULL_BRIGHT);
    }

    /** Pushes the pose; in the world, scales it slightly so higher z layers sit behind lower ones. Caller pops. */
    private static void layer(PoseStack pose, boolean world, float z) {
        pose.pushPose();
        if (world && z != 0f) {
            float f = 1f + z * 0.004f; // ~1% per 2.5 depth units
            // Left-multiplying scales the whole camera-relative position by f, so a layer moves
            // away from the camera and grows by the same factor. It covers the same screen area
            // but sits behind, e.g. z 4 gives f 1.016.
            pose.last().pose().set(new Matrix4f().scaling(f).mul(pose.last().pose()));
        }
    }

    private static int glowColor(StlConfig c, int text) {
        return switch (c.glowColorMode) {
            case WHITE -> 0xFFFFFF;
            case BLACK -> 0x000000;
            case CUSTOM -> c.glowColor & 0xFFFFFF;
            default -> Colors.mix(text, 0xFFFFFF, 0.25f);
        };
    }

    // ---- world ---------------------------------------------------------------

    public static void renderWorld(PoseStack pose, Camera camera) {
        StlConfig c = StlConfig.get();
        if (c.lyricsMode != Enums.LyricsMode.WORLD) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        Frame fr = buildFrame();
        Vec3 cam = camera.getPosition();
        if (fr == null) {
            // The camera is tracked even while hidden, so follow never sees one large jump when
            // text reappears.
            lastCam = cam;
            return;
        }

        // Place the text. (Re)roll when there is no anchor, when the line
        // changes, or when the player has moved far from it.
        TrackInfo t = NowPlaying.current();
        String track = t == null ? "" : t.key();
        // A change of track re-rolls even when the new line has the same start time.
        boolean newLine = fr.lineStart != anchorLineStart || !track.equals(anchorTrack);
        // The squared comparison avoids a square root. It re-rolls once the camera is more than 80
        // blocks from the anchor.
        if (anchor == null || newLine || anchor.distanceToSqr(cam) > 80 * 80) {
            placeAnchor(camera, c, fr);
            anchorLineStart = fr.lineStart;
            anchorTrack = track;
        } else if (lastCam != null) {
            // The anchor follows movement only while it is kept. A fresh roll already starts at
            // the camera.
            follow(cam.subtract(lastCam), c);
        }
        lastCam = cam;

        MultiBufferSource.BufferSource buf = mc.renderBuffers().bufferSource();
        pose.pushPose();
        Vec3 rel = anchor.subtract(cam);
        pose.translate(rel.x, rel.y, rel.z);
        pose.mulPose(camera.rotation()); // always face the camera
        // Scale by distance so the on-screen size stays constant however far
        // away the text sits.
        float k = 0.0625f * (float) c.textScale * (float) anchorScaleComp;
        // Flip Y: font coordinates grow downward.
        pose.scale(k, -k, k);
        drawFrame(fr, pose, buf, true);
        pose.popPose();
        // Flushes the batched world text before returning.
        buf.endBatch();
    }

    /** Roll a fresh anchor point: alternating sides, pushed further out when
     *  moving fast, and optionally clamped to stay within the view. */
    private static void placeAnchor(Camera camera, StlConfig c, Frame fr) {
        Minecraft mc = Minecraft.getInstance();
        Vec3 cam = camera.getPosition();
        double speed = horizontalSpeed();
        // The lead is capped at 40 blocks however fast the player moves.
        double lead = Math.min(40, speed * c.speedLead);
        double dist = c.distance + lead;
        // Example: distance 8 with a lead of 4 gives 1.5, and renderWorld scales the text up by
        // that factor.
        anchorScaleComp = dist / c.distance;

        // sideRight starts false, so the first placement goes to the right.
        sideRight = !sideRight; // alternate so consecutive lines fan out
        // Random 65–100% of the configured spread.
        double spread = c.sideSpread * (0.65 + 0.35 * RNG.nextDouble());

        if (c.keepOnScreen) {
            Font font = mc.font;
            int w = 0;
            for (String r : fr.rows) w = Math.max(w, width(font, fr.style, r));
            double halfWidthBlocks = w / 2.0 * 0.025 * 2.5 * c.textScale * anchorScaleComp * 1.3;
            double vfov = Math.toRadians(mc.options.fov().get());
            double aspect = (double) mc.getWindow().getWidth()
                    / Math.max(1, mc.getWindow().getHeight());
            // This turns vertical FOV into half the horizontal FOV, e.g. 70° at 16:9 gives about
            // 51°.
            double hHalf = Math.toDegrees(Math.atan(Math.tan(vfov / 2) * aspect));
            double textHalf = Math.toDegrees(Math.atan(halfWidthBlocks / dist));
            // Clamp so the text stays within the horizontal field of view.
            spread = Math.min(spread, Math.max(0, (hHalf - textHalf) * 0.9));
        }
        double yaw = Math.toRadians(camera.getYRot() + (sideRight ? spread : -spread));
        // Yaw 0 faces +Z, so the direction is (-sin, cos).
        double dx = -Math.sin(yaw);
        double dz = Math.cos(yaw);
        // Adds a random vertical jitter of ±0.6 blocks around heightOffset.
        double dy = c.heightOffset + (RNG.nextDouble() - 0.5) * 1.2;
        anchor = cam.add(dx * dist, dy, dz * dist);
    }

    /** Carry the anchor with the player, fractionally, only when moving fast,
     *  easing up to the full {@code followStrength} as speed rises. */
    private static void follow(Vec3 delta, StlConfig c) {
        double speed = horizontalSpeed();
        // Ramp from 0 at 7 m/s to full at 20 m/s, so ordinary movement is inert.
        double strength = Math.max(0, Math.min(1, (speed - 7) / 13));
        if (strength <= 0 || c.followStrength <= 0) return;
        anchor = anchor.add(delta.scale(strength * c.followStrength));
    }

    /** Player horizontal speed in m/s (deltaMovement is per-tick, so ×20). */
    private static double horizontalSpeed() {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return 0;
        Vec3 v = p.getDeltaMovement();
        // A second is 20 ticks.
        return Math.sqrt(v.x * v.x + v.z * v.z) * 20;
    }

    // ---- screen overlay --------------------------------------------------------

    public static void renderScreen(GuiGraphics g) {
        StlConfig c = StlConfig.get();
        if (c.lyricsMode != Enums.LyricsMode.SCREEN) return;
        Frame fr = buildFrame();
        if (fr == null) return;
        int w = g.guiWidth(), h = g.guiHeight();
        PoseStack pose = g.pose();
        pose.pushPose();
        // The overlay block is centred horizontally, 22% down the screen.
        pose.translate(w / 2f, h * 0.22f, 0);
        float s = (float) c.textScale;
        pose.scale(s, s, 1f);
        drawFrame(fr, pose, g.bufferSource(), false);
        pose.popPose();
        // Flushes so the overlay is drawn now, not with later GUI batches.
        g.flush();
    }
}
