// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.gui.Font (only what the mod uses).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import stubs.Drawn;

/**
 * Every character is 6 px wide (the default glyph advance), bold ones 7; drawing records the
 * text in {@link Drawn} instead.
 */
public class Font {
    private static final int ADVANCE = 6;

    public final int lineHeight = 9;

    public Font() {
    }

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(FormattedText text) {
        int[] w = {0};
        text.visit((style, s) -> {
            w[0] += s.codePointCount(0, s.length()) * advance(style);
            return Optional.empty();
        }, Style.EMPTY);
        return w[0];
    }

    public int width(FormattedCharSequence text) {
        int[] w = {0};
        text.accept((i, style, cp) -> {
            w[0] += advance(style);
            return true;
        });
        return w[0];
    }

    /** The longest start of {@code text} no wider than {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        int w = 0;
        while (end < text.length() && w + ADVANCE <= maxWidth) {
            w += ADVANCE;
            end += Character.charCount(text.codePointAt(end));
        }
        return text.substring(0, end);
    }

    /**
     * Word-wraps {@code text} into lines no wider than {@code maxWidth}: a line breaks at its
     * last space (which is dropped), a word too long for a line is cut, and "\n" always breaks.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<Integer> cps = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.visit((style, s) -> {
            s.codePoints().forEach(cp -> {
                cps.add(cp);
                styles.add(style);
            });
            return Optional.empty();
        }, Style.EMPTY);

        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0, w = 0, lastSpace = -1;
        for (int i = 0; i < cps.size(); i++) {
            int cp = cps.get(i);
            if (cp == '\n') {
                lines.add(slice(cps, styles, start, i));
                start = i + 1;
                w = 0;
                lastSpace = -1;
                continue;
            }
            int cw = advance(styles.get(i));
            while (w + cw > maxWidth && i > start) {
                if (lastSpace >= start) {
                    lines.add(slice(cps, styles, start, lastSpace));
                    start = lastSpace + 1;
                    lastSpace = -1;
                } else {
                    lines.add(slice(cps, styles, start, i));
                    start = i;
                }
                w = 0;
                for (int j = start; j < i; j++) w += advance(styles.get(j));
            }
            if (cp == ' ') lastSpace = i;
            w += cw;
        }
        if (start < cps.size() || lines.isEmpty()) lines.add(slice(cps, styles, start, cps.size()));
        return lines;
    }

    /** Records the text at its position under {@code matrix}; returns the x after it. */
    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean dropShadow,
                           Matrix4f matrix, MultiBufferSource buffer, Font.DisplayMode displayMode,
                           int backgroundColor, int packedLightCoords) {
        Vector3f p = matrix.transformPosition(new Vector3f(x, y, 0));
        Drawn.TEXTS.add(new Drawn.Text(plain(text), p.x, p.y, color, displayMode.name()));
        return (int) (x + width(text)) + (dropShadow ? 1 : 0);
    }

    private static int advance(Style style) {
        return style.isBold() ? ADVANCE + 1 : ADVANCE;
    }

    private static FormattedCharSequence slice(List<Integer> cps, List<Style> styles, int from, int to) {
        List<Integer> c = List.copyOf(cps.subList(from, to));
        List<Style> s = List.copyOf(styles.subList(from, to));
        return sink -> {
            for (int i = 0; i < c.size(); i++) if (!sink.accept(i, s.get(i), c.get(i))) return false;
            return true;
        };
    }

    /** The plain text of a sequence (for the drawing record). */
    static String plain(FormattedCharSequence text) {
        StringBuilder sb = new StringBuilder();
        text.accept((i, style, cp) -> {
            sb.appendCodePoint(cp);
            return true;
        });
        return sb.toString();
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
