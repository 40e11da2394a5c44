package com.calnevo.singthelyrics.render;

import com.calnevo.singthelyrics.config.Enums;

/**
 * Maps a line's age + style onto how many characters to reveal, plus a transform
 * (offset/scale/shake/glitch), with three distinct personalities:
 *
 * <ul>
 *   <li><b>SOFT</b> — long, gentle fade (slow start and end, quiet motion);</li>
 *   <li><b>STANDARD</b> — clean, confident, slightly faster;</li>
 *   <li><b>AGGRESSIVE</b> — fast, punchy and glitchy.</li>
 * </ul>
 */
public final class LyricAnimator {

    private LyricAnimator() {
    }

    /** The transform to apply to one line this frame. */
    public record State(int visibleChars, float alpha, float yOffset, float scale,
                        float shakeX, float shakeY, float glitch, float flash) {
    }

    /** Per-style animation personality (all values in ms unless noted). */
    private record Feel(long inMs, long outMs, double inShare, double outShare,
                        float slide, float scaleFrom, long msPerChar, long msPerDelete,
                        float punch, float shake, boolean glitch) {
    }

    private static Feel feel(Enums.AppearStyle style) {
        return switch (style) {
            case SOFT -> new Feel(900, 700, 0.45, 0.35,
                    6f, 0.94f, 55, 30, 0f, 0f, false);
            case AGGRESSIVE -> new Feel(170, 130, 0.20, 0.18,
                    22f, 1.55f, 12, 8, 0.35f, 2.2f, true);
            default -> new Feel(550, 450, 0.35, 0.30,
                    12f, 0.86f, 34, 18, 0.12f, 0f, false);
        };
    }

    /**
     * Computes the render state for one frame.
     *
     * @param anim    the configured animation type
     * @param style   the configured appear-style (feel)
     * @param chars   total characters in the line
     * @param elapsed ms since the line started
     * @param remain  ms until the line ends
     * @param words   character count per word (used by WORDS)
     */
    public static State animate(Enums.Animation anim, Enums.AppearStyle style, int chars,
                                long elapsed, long remain, int[] words) {
        Feel f = feel(style);
        // Floored at 1 ms so the divisions below never see zero.
        long dur = Math.max(1L, elapsed + remain);
        // The entry phase is the shorter of the fixed time and a share of the line. For example, a
        // 1000 ms STANDARD line gets min(550, 350) = 350 ms.
        long inMs = (long) Math.min(f.inMs, dur * f.inShare);
        long outMs = (long) Math.min(f.outMs, dur * f.outShare);
        float in = clamp01((float) elapsed / Math.max(1L, inMs));
        // Rises from 0 to 1 over the last outMs of the line.
        float out = clamp01(1f - (float) remain / Math.max(1L, outMs));
        float eIn = ease(style, in);
        float eOut = easeIn(style, out);

        // Stays -1 unless TYPEWRITER or WORDS sets a reveal count.
        int visible = -1;
        float alpha = 1f;
        float y = 0f;
        float scale = 1f;

        switch (anim) {
            case FADE -> {
                alpha = eIn * (1f - eOut);
                scale = lerp(f.scaleFrom, 1f, eIn) * lerp(1f, style == Enums.AppearStyle.AGGRESSIVE ? 1.25f : 0.97f, eOut);
            }
            case TYPEWRITER -> {
                // Type over the early part of the line, backspace over its tail.
                long typeBudget = Math.max(1, (long) (dur * 0.45));
                // Per-character time shrinks so typing fits 45% of the line. For example, 2000 ms
                // and 20 chars gives min(34, 45) = 34 ms.
                long perChar = Math.min(f.msPerChar, typeBudget / Math.max(1, chars));
                // The +1 shows the first character at elapsed 0.
                visible = (int) Math.min(chars, (elapsed / Math.max(1, perChar)) + 1);
                long delBudget = Math.max(1, (long) (dur * 0.30));
                long perDel = Math.min(f.msPerDelete, delBudget / Math.max(1, chars));
                long delMs = perDel * chars;
                // Deletion starts once the remaining time is less than a full backspace pass. The
                // visible count then shrinks to one character per perDel left.
                if (remain < delMs) {
                    int left = (int) (remain / Math.max(1, perDel));
                    visible = Math.min(visible, left);
                }
                // SOFT ramps opacity up from 0.35
                alpha = style == Enums.AppearStyle.SOFT ? Math.min(1f, 0.35f + eIn) : 1f;
            }
            case DROP -> {
                y = -f.slide * (1f - eIn) + f.slide * eOut;
                alpha = Math.min(eIn * 1.2f, 1f) * (1f - eOut);
            }
            case RISE -> {
                y = f.slide * (1f - eIn) - f.slide * eOut;
                alpha = Math.min(eIn * 1.2f, 1f) * (1f - eOut);
            }
            case WORDS -> {
                // words must be non-null here; it is only read for WORDS.
                int wordCount = words.length;
                // Words appear evenly over the first ~45% of the line.
                long revealBudget = Math.max(1, (long) (dur * 0.45));
                float perWord = (float) revealBudget / Math.max(1, wordCount);
                int shown = Math.min(wordCount, (int) (elapsed / Math.max(1f, perWord)) + 1);
                int total = 0;
                // Counts one separating character between consecutive words.
                for (int i = 0; i < shown; i++) total += words[i] + (i > 0 ? 1 : 0);
                visible = Math.min(chars, total);
                // the line pops in scale as each new word appears, then settles
                float wordT = clamp01((elapsed - (shown - 1) * perWord) / Math.max(1f, Math.min(perWord, 220f)));
                // No pop once the last word has fully settled.
                float settle = (shown >= wordCount && wordT >= 1f) ? 0f : (style == Enums.AppearStyle.AGGRESSIVE ? 0.3f : 0.12f) * (1f - ease(style, wordT));
                scale = 1f + settle;
                alpha = 1f - eOut;
            }
            default -> { }
        }

        // A brief per-line scale "punch" on entry.
        if (f.punch > 0f && anim != Enums.Animation.FADE) {
            float kick = easeOutCubic(clamp01(elapsed / 220f));
            scale *= 1f + f.punch * (1f - kick);
        }

        // Shake and glitch extras; only AGGRESSIVE enables them.
        float shakeX = 0f, shakeY = 0f, glitch = 0f, flash = 0f;
        if (f.shake > 0f) {
            // Shake fades linearly to nothing by 420 ms.
            float k = 1f - clamp01(elapsed / 420f);
            shakeX = (float) (Math.sin(elapsed * 1.7) * f.shake * k);
            shakeY = (float) (Math.cos(elapsed * 2.3) * f.shake * 0.6 * k);
        }
        if (f.glitch) {
            glitch = 1f - clamp01(elapsed / 320f);
            // Glitch ramps back up over the final 160 ms.
            if (remain < 160L) glitch = Math.max(glitch, 1f - remain / 160f);
            flash = 1f - clamp01(elapsed / 140f);
        }

        // Alpha is clamped because easeOutBack can push eIn up to 1.15.
        return new State(visible, clamp01(alpha), y, scale, shakeX, shakeY, glitch, flash);
    }

    private static float ease(Enums.AppearStyle style, float t) {
        return switch (style) {
            case SOFT -> (float) (0.5 - 0.5 * Math.cos(Math.PI * t));   // sine in-out
            case AGGRESSIVE -> easeOutBack(t);                          // confident overshoot
            default -> easeOutCubic(t);
        };
    }

    private static float easeIn(Enums.AppearStyle style, float t) {
        return switch (style) {
            case SOFT -> (float) (0.5 - 0.5 * Math.cos(Math.PI * t));
            case AGGRESSIVE -> t * t * t * t;                           // sharp decisive exit
            default -> t * t;
        };
    }

    private static float easeOutCubic(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }

    private static float easeOutBack(float t) {
        // Overshoot curve: 0 at t=0 and 1 at t=1. It peaks above 1 in between, so it is capped at
        // 1.15.
        float c1 = 1.9f, c3 = c1 + 1f, u = t - 1f;
        return Math.min(1.15f, 1f + c3 * u * u * u + c1 * u * u);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
