package com.calnevo.singthelyrics.media;

/**
 * Whatever tells us what is playing.
 *
 * <p>The calling code ({@link NowPlaying}) does not care where the information comes from - it asks a source for
 * the current {@link TrackInfo}.
 */
public interface MediaSource {
	/**
	 * Label used in log messages.
	 */
	String name();

	/** Start polling. */
	void start();

	/** Latest sample, or null when nothing is known. */
	TrackInfo latest();

	/** Release platform resources. */
	void stop();
}
