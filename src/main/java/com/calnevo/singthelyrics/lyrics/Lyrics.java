package com.calnevo.singthelyrics.lyrics;

import java.util.List;

/** Timed lyrics for one track. */
public final class Lyrics {
    /**
     * Shared empty instance meaning "no lyrics".
     */
    public static final Lyrics NONE = new Lyrics("", List.of());

    private final String key;
    private final List<LyricLine> lines;

    public Lyrics(String key, List<LyricLine> lines) {
        this.key = key;
        // Immutable copy, so later changes to the caller's list do not affect this object.
        // List.copyOf rejects null lines.
        this.lines = List.copyOf(lines);
    }

    public String key() {
        return key;
    }

    public List<LyricLine> lines() {
        return lines;
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    /** Index of the last line whose start <= t (binary search), or -1 before the first line. */
    public int indexAt(long t) {
        int lo = 0;
        int hi = lines.size() - 1;
        int ans = -1;
        while (lo <= hi) {
            // Unsigned shift keeps the midpoint correct even if lo + hi overflows.
            int mid = (lo + hi) >>> 1;
            if (lines.get(mid).startMs() <= t) {
                ans = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return ans;
    }

    public LyricLine get(int i) {
        return i >= 0 && i < lines.size() ? lines.get(i) : null;
    }

    /** First non-blank line after index i, or null. */
    public LyricLine nextSung(int i) {
        // Passing -1 searches from the first line.
        for (int j = i + 1; j < lines.size(); j++) {
            if (!lines.get(j).blank()) {
                return lines.get(j);
            }
        }
        return null;
    }
}
