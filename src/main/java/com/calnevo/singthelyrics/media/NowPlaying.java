package com.calnevo.singthelyrics.media;

import com.calnevo.singthelyrics.SingTheLyrics;
import com.calnevo.singthelyrics.lyrics.LyricsService;
import com.calnevo.singthelyrics.render.CoverArt;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/**
 * The one place that decides what is on screen: pull a sample, see if the track changed, and if so go find its
 * metadata.
 *
 * <p>Raw and looked-up state are kept separate and merged at read time, rather than one being overwritten, because
 * the lookup may finish at any point after the track is first reported.
 */
public final class NowPlaying {
	private NowPlaying() {}

	/**
	 * Stays null when no source starts; tick then clears the track and returns.
	 */
	private static MediaSource source;
	private static volatile TrackInfo track;

	// Track identity, and the metadata known for it (which may lag it).
	private static String lastKey;
	private static volatile Artwork.Result meta;
	private static volatile String metaKey;

	public static void start() {
		// The demo source takes precedence over probing the platform.
		if (DemoMediaSource.enabled()) {
			source = new DemoMediaSource();
			source.start();
			SingTheLyrics.LOGGER.info("[SingTheLyrics] demo media source enabled");
			return;
		}
		if (!System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) {
			SingTheLyrics.LOGGER.info("[SingTheLyrics] media detection is only available on Windows");
			return;
		}
		try {
			source = new WindowsMediaSource();
			source.start();
		} catch (Throwable t) {
			// Here source is non-null only if construction succeeded and start() threw.
			SingTheLyrics.LOGGER.warn("[SingTheLyrics] {} failed to start", source == null ? "media" : source.name(), t);
			source = null;
		}
	}

	public static void stop() {
		if (source != null) source.stop();
	}

	public static void tick() {
		TrackInfo raw = source == null ? null : source.latest();
		if (raw == null || !raw.valid()) {
			// lastKey is kept, so a track that comes back after a gap does not trigger a new
			// lookup.
			track = null;
			return;
		}

		// The key ignores case and surrounding whitespace, e.g. "queen | bohemian rhapsody".
		String key = raw.key();
		if (!key.equals(lastKey)) {
			lastKey = key;
			// meta is cleared first so the previous track's album and duration never fill gaps for
			// the new one.
			meta = null;
			metaKey = key;
			CoverArt.clear();
			String title = raw.title(), artist = raw.artist();
			CompletableFuture.runAsync(() -> {
				Artwork.Result r = Artwork.lookup(title, artist);
				// metaKey is rewritten on every change, so a result for an older key is dropped.
				if (key.equals(metaKey)) {
					meta = r;
					if (r != null && r.image() != null) CoverArt.submit(key, r.image());
				}
			});
		}

		// apply whatever is known - possibly from a moment ago
		Artwork.Result m = meta;
		TrackInfo t = raw;
		if (m != null) {
			// Only gaps are filled: a non-blank raw album or a positive raw duration is never
			// replaced.
			if (t.durationMs() <= 0 || t.album().isBlank()) {
				t = new TrackInfo(
						t.title(),
						t.artist(),
						t.album().isBlank() && m.album() != null ? m.album() : t.album(),
						t.durationMs() > 0 ? t.durationMs() : m.durationMs(),
						t.positionMs(),
						t.sampledAtMs(),
						t.playing(),
						t.rate(),
						t.sourceApp());
			}
		}
		track = t;
		// Called on every tick with a valid track, not only when it changes.
		LyricsService.onTrack(t);
	}

	/** The track to display right now, or null when nothing is playing. */
	public static TrackInfo current() {
		return track;
	}
}
