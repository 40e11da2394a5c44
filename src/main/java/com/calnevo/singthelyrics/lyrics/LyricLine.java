package com.calnevo.singthelyrics.lyrics;

/** One timed lyric line: [start, end) in milliseconds. */
public record LyricLine(long startMs, long endMs, String text) {
    /**
     * At least 1 ms, so progress never divides by zero for a zero- or negative-length line.
     */
    public long duration() {
        return Math.max(1, endMs - startMs);
    }

    public boolean contains(long t) {
        return t >= startMs && t < endMs;
    }

    /** 0..1 progress through the line at time t. */
    public float progress(long t) {
        return Math.max(0f, Math.min(1f, (t - startMs) / (float) duration()));
    }

    public boolean blank() {
        return text == null || text.isBlank();
    }
}
