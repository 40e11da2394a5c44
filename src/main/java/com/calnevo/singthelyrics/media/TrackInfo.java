package com.calnevo.singthelyrics.media;

import java.util.Locale;

/**
 * One observation of what is playing, and how far in.
 *
 * <p>The position is a snapshot, not a live value: {@link #positionNow()} extrapolates from the wall-clock time
 * the snapshot was taken, so between samples the position is advanced by hand while playing.
 */
public record TrackInfo(
		String title,
		String artist,
		String album,
		long durationMs,
		long positionMs,
		long sampledAtMs,
		boolean playing,
		double rate,
		String sourceApp) {

	/** Where playback is at {@code nowMs}. Equals {@link #positionMs} when paused. */
	public long positionAt(long nowMs) {
		if (!playing) return positionMs;
		// positionMs 10_000, sampled 2_000 ms ago at rate 1.5, gives 13_000.
		long p = positionMs + (long) ((nowMs - sampledAtMs) * rate);
		// Capped at the duration only when it is known.
		return durationMs > 0 ? Math.min(p, durationMs) : p;
	}

	/** Where playback is right now. */
	public long positionNow() {
		return positionAt(System.currentTimeMillis());
	}

	/** True when there is a real track to talk about. */
	public boolean valid() {
		return title != null && !title.isBlank();
	}

	/** Identity for change detection. */
	public String key() {
		return keyOf(title, artist);
	}

	/**
	 * keyOf(" Song ", "Band") gives "band | song"; a null part becomes "".
	 */
	public static String keyOf(String title, String artist) {
		return (artist == null ? "" : artist.trim().toLowerCase(Locale.ROOT)) + " | "
				+ (title == null ? "" : title.trim().toLowerCase(Locale.ROOT));
	}
}
