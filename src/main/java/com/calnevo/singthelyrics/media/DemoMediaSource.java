package com.calnevo.singthelyrics.media;

/**
 * A fake source that reports one song constantly advancing, for development on machines with no music playing.
 *
 * <p>Selected by {@code -Dsingthelyrics.demo=true}.
 */
public final class DemoMediaSource implements MediaSource {
	private final String title = System.getProperty("singthelyrics.demo.title", "Bohemian Rhapsody");
	private final String artist = System.getProperty("singthelyrics.demo.artist", "Queen");
	private final long duration = Long.getLong("singthelyrics.demo.duration", 354_000);
	private final long startOffset = Long.getLong("singthelyrics.demo.start", 0);
	private long started;

	public static boolean enabled() {
		return Boolean.getBoolean("singthelyrics.demo");
	}

	@Override
	public String name() {
		return "Demo";
	}

	@Override
	public void start() {
		// Backdating by startOffset makes the first sample report that position.
		started = System.currentTimeMillis() - startOffset;
	}

	@Override
	public TrackInfo latest() {
		long now = System.currentTimeMillis();
		// Requires a positive duration, because % by zero throws. For example, 360_000 ms elapsed
		// with a 354_000 ms duration gives 6_000.
		long pos = (now - started) % duration; // loop, so the screen is always showing lyrics
		// sampledAtMs is now, so positionAt only extrapolates beyond this call.
		return new TrackInfo(title, artist, "", duration, pos, now, true, 1.0, "demo");
	}

	@Override
	public void stop() {}
}
