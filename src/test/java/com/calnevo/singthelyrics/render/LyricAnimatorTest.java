/*
 * Feeds LyricAnimator.animate a line's character count, its elapsed and remaining milliseconds,
 * and its word lengths. It then checks the reveal count and the alpha, offset, shake, glitch and
 * flash returned for each animation and appear style.
 */
package com.calnevo.singthelyrics.render;

import com.calnevo.singthelyrics.config.Enums.Animation;
import com.calnevo.singthelyrics.config.Enums.AppearStyle;

import org.junit.jupiter.api.Test;

import static com.calnevo.singthelyrics.config.Enums.AppearStyle.*;
import static org.junit.jupiter.api.Assertions.*;

/** Reveal counts and transforms of the lyric animations. */
class LyricAnimatorTest {
    private static LyricAnimator.State at(Animation a, AppearStyle s, long elapsed, long remain) {
        // A 20-character line given as one word of 20, so word boundaries play no part in these
        // counts.
        return LyricAnimator.animate(a, s, 20, elapsed, remain, new int[] {20});
    }

    private static int typed(long elapsed, long remain) {
        return at(Animation.TYPEWRITER, STANDARD, elapsed, remain).visibleChars();
    }

    @Test
    void typewriterTypesWithinItsBudgetThenBackspaces() {
        // 2000 ms line, 20 chars: 34 ms a char, typed by 45%; 18 ms a char deleted at the end.
        assertEquals(1, typed(0, 2000));
        // One character shows from the start and one more every 34 ms: 340 / 34 = 10, plus 1,
        // gives 11.
        assertEquals(11, typed(340, 1660));
        assertEquals(20, typed(900, 1100));
        assertEquals(20, typed(1600, 400));
        // While deleting, the count is the remaining time over 18 ms, rounded down: 359 / 18 gives
        // 19, 180 / 18 gives 10. With 400 ms remaining that would be 22, so the full 20 show.
        assertEquals(19, typed(1641, 359));
        assertEquals(10, typed(1820, 180));
        assertEquals(0, typed(2000, 0));
        // a 400 ms line shrinks the per-char time so all 20 are typed by 180 ms
        assertEquals(20, typed(180, 220));
        assertTrue(typed(90, 310) < 20);
    }

    @Test
    void wordsRevealWholeWordsEvenlyOverTheFirstPartOfTheLine() {
        int[] words = {5, 3, 4}; // "hello you there": 14 chars, 450 ms a word over 3000 ms
        assertEquals(5, LyricAnimator.animate(Animation.WORDS, STANDARD, 14, 0, 3000, words).visibleChars());
        assertEquals(5, LyricAnimator.animate(Animation.WORDS, STANDARD, 14, 449, 2551, words).visibleChars());
        // The second word (3 chars) appears at exactly 450 ms, giving 5 + 3 = 9; three words × 450
        // ms = 1350 ms, which is 45% of the 3000 ms line.
        assertEquals(9, LyricAnimator.animate(Animation.WORDS, STANDARD, 14, 450, 2550, words).visibleChars());
        assertEquals(14, LyricAnimator.animate(Animation.WORDS, STANDARD, 14, 2000, 1000, words).visibleChars());
        assertEquals(0f, LyricAnimator.animate(Animation.WORDS, STANDARD, 14, 3000, 0, words).alpha());
    }

    @Test
    void fadeAndDropAreInvisibleAtBothEndsAndDropFallsThrough() {
        for (Animation a : new Animation[] {Animation.FADE, Animation.DROP, Animation.RISE}) {
            assertEquals(0f, at(a, STANDARD, 0, 3000).alpha(), a.name());
            assertEquals(1f, at(a, STANDARD, 1500, 1500).alpha(), a.name());
            assertEquals(0f, at(a, STANDARD, 3000, 0).alpha(), a.name());
            assertEquals(-1, at(a, STANDARD, 1500, 1500).visibleChars(), "no reveal limit");
        }
        // DROP moves from -12 to +12 while fading in and out, so it passes its resting place
        // mid-line; RISE starts at +12 instead.
        assertEquals(-12f, at(Animation.DROP, STANDARD, 0, 3000).yOffset(), 1e-4);
        assertEquals(12f, at(Animation.DROP, STANDARD, 3000, 0).yOffset(), 1e-4);
        assertEquals(12f, at(Animation.RISE, STANDARD, 0, 3000).yOffset(), 1e-4);
    }

    @Test
    void onlyAggressiveShakesAndGlitches() {
        for (AppearStyle s : new AppearStyle[] {SOFT, STANDARD}) {
            LyricAnimator.State st = at(Animation.TYPEWRITER, s, 10, 90);
            assertEquals(0f, st.shakeX() + st.shakeY() + st.glitch() + st.flash(), s.name());
        }
        // AGGRESSIVE effects are strongest as the line appears, gone by mid-line, and back in the
        // last moments: 80 ms before the end the glitch is 0.5.
        LyricAnimator.State in = at(Animation.TYPEWRITER, AGGRESSIVE, 10, 2000);
        assertNotEquals(0f, in.shakeX());
        assertTrue(in.glitch() > 0.9f && in.flash() > 0.9f);
        LyricAnimator.State mid = at(Animation.TYPEWRITER, AGGRESSIVE, 1000, 1000);
        assertEquals(0f, mid.shakeX() + mid.glitch() + mid.flash());
        assertEquals(0.5f, at(Animation.TYPEWRITER, AGGRESSIVE, 1000, 80).glitch(), 1e-4, "glitches again at the end");
    }
}
