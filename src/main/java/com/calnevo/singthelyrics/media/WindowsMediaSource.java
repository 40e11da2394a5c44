package com.calnevo.singthelyrics.media;

import com.calnevo.singthelyrics.SingTheLyrics;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Windows: read the system "now playing" session through WinRT, called raw over COM by JNA.
 *
 * <p>One owned thread does all COM work; the rest of the mod only ever sees the immutable {@link TrackInfo}.
 */
public final class WindowsMediaSource implements MediaSource {
	// Runtime class name for RoGetActivationFactory.
	private static final String MANAGER =
			"Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager";

	// IIDs (little-endian GUID form).
	private static final Memory IID_MANAGER_STATICS =
			Com.guid("2050c4ee-11a0-57de-aed7-c97c70338245");
	/**
	 * Used to QueryInterface an async operation for its status and cancel methods.
	 */
	private static final Memory IID_ASYNC_INFO =
			Com.guid("00000036-0000-0000-c000-000000000046");

	// Vtable slots: IUnknown(3), IInspectable(3), then the interface's own.
	private static final int STATICS_REQUEST_ASYNC = 6; // IGlobalSystemMediaTransportControlsSessionManagerStatics

	private static final int MANAGER_GET_CURRENT = 6;
	private static final int MANAGER_GET_SESSIONS = 7;

	private static final int SESSION_APP_ID = 6;
	private static final int SESSION_PROPS_ASYNC = 7;
	private static final int SESSION_TIMELINE = 8;
	private static final int SESSION_PLAYBACK = 9;

	private static final int PROPS_TITLE = 6;
	private static final int PROPS_ARTIST = 9;
	private static final int PROPS_ALBUM = 10;

	private static final int TL_START = 6;
	private static final int TL_END = 7;
	private static final int TL_POSITION = 10;
	private static final int TL_UPDATED = 11; // DateTime, 100ns ticks since 1601

	private static final int PB_STATUS = 7;
	private static final int PB_RATE = 10;

	private static final int VEC_GET_AT = 6; // IVectorView
	private static final int VEC_SIZE = 7;

	private static final int REF_VALUE = 6; // IReference<double>

	/**
	 * The status and cancel slots are called on the IAsyncInfo interface, while ASYNC_GET_RESULTS
	 * is called on the operation itself.
	 */
	private static final int ASYNC_STATUS = 7;
	private static final int ASYNC_CANCEL = 9;
	private static final int ASYNC_GET_RESULTS = 8;

	/**
	 * Any other playback status counts as not playing.
	 */
	private static final int STATUS_PLAYING = 4;

	/** Offset between the FILETIME epoch (1601) and the unix epoch (1970), in 100ns ticks. */
	private static final long FILETIME_UNIX_OFFSET = 116_444_736_000_000_000L;

	private volatile boolean running;
	/**
	 * Written only by the polling thread; volatile so latest() on other threads sees each new
	 * sample.
	 */
	private volatile TrackInfo latest;
	private Thread thread;

	// Sessions whose app id matches this are skipped.
	private static final Pattern IGNORED =
			Pattern.compile("TikTok|Default IME|MSCTFIME", Pattern.CASE_INSENSITIVE);

	private record Props(String title, String artist, String album) {}

	/** A session worth asking about, with everything we need to choose between them. */
	private record Candidate(Pointer session, String app, boolean playing, boolean current) {}

	// Properties (title/artist/album) come from an async operation; the last good answer per app is cached and an
	// unfinished operation is kept to be polled again on the next tick.
	private final Map<String, Props> propsCache = new HashMap<>();
	/**
	 * All three maps are keyed by app id and touched only on the polling thread.
	 */
	private final Map<String, Pointer> pendingProps = new HashMap<>();
	private final Map<String, Long> lastPropsRequest = new HashMap<>();

	@Override
	public String name() {
		return "Windows media session";
	}

	@Override
	public void start() {
		Com.combase(); // load the library now, on the caller's thread, so a missing library fails at startup
		running = true;
		thread = new Thread(this::loop, "SingTheLyrics-Media");
		// A daemon thread, so it does not keep the JVM alive at exit.
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public TrackInfo latest() {
		return latest;
	}

	@Override
	public void stop() {
		running = false;
		// The interrupt wakes any sleep in the loop or in waitStatus, so the thread exits
		// promptly.
		if (thread != null) thread.interrupt();
	}

	/**
	 * Caps logging at the first 10 warnings over this source's lifetime.
	 */
	private int warnings;

	private void loop() {
		// Multithreaded apartment. If COM was already initialised differently on this thread, RoInitialize
		// reports RPC_E_CHANGED_MODE, which is not treated as a failure.
		int hr = Com.combase().RoInitialize(0x1); // RO_INIT_MULTITHREADED
		// A failure is only logged; the polling loop runs regardless.
		if (!Com.ok(hr) && hr != Com.RPC_E_CHANGED_MODE) {
			warn("RoInitialize failed 0x" + Integer.toHexString(hr));
		}

		int failures = 0;
		while (running) {
			Pointer manager = null;
			try {
				manager = requestManager();
				// Reset after a successful request, so the back-off starts again at 2 s.
				failures = 0;
				// Keep one manager and poll it.
				while (running) {
					latest = readBest(manager);
					Thread.sleep(250);
				}
			} catch (InterruptedException e) {
				// stop() interrupted the thread; the finally still releases the manager and
				// pending operations.
				break;
			} catch (Throwable t) {
				warn("media session error: " + t);
				// Cleared so readers see no track while the manager is unavailable.
				latest = null;
				try {
					// The back-off runs 2, 4, 8 and 16 s, then 32 s capped to 30 s; the shift
					// stops growing after the fourth failure.
					Thread.sleep(Math.min(30_000, 2_000L << Math.min(failures++, 4)));
				} catch (InterruptedException e) {
					break;
				}
			} finally {
				// manager is null when requestManager threw; release ignores null.
				Com.release(manager);
				// Pending property operations belong to the released manager's sessions; drop them too.
				for (Pointer op : pendingProps.values()) {
					Com.release(op);
				}
				pendingProps.clear();
			}
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// Manager
	// ---------------------------------------------------------------------------------------------------------

	private Pointer requestManager() throws InterruptedException {
		// Deleted in the finally as soon as the factory call returns, whether it succeeds or
		// fails.
		Pointer cls = Com.hstring(MANAGER);
		PointerByReference statics = new PointerByReference();
		try {
			int hr = Com.combase().RoGetActivationFactory(cls, IID_MANAGER_STATICS, statics);
			if (!Com.ok(hr)) {
				throw new IllegalStateException("RoGetActivationFactory 0x" + Integer.toHexString(hr));
			}
		} finally {
			Com.combase().WindowsDeleteString(cls);
		}

		try {
			// IGlobalSystemMediaTransportControlsSessionManagerStatics::RequestAsync
			PointerByReference op = new PointerByReference();
			check(Com.call(statics.getValue(), STATICS_REQUEST_ASYNC, op), "RequestAsync");
			// await releases op on every path and waits at most 5 s.
			Pointer mgr = await(op.getValue(), 5000);
			if (mgr == null) {
				throw new IllegalStateException("session manager did not answer");
			}
			return mgr;
		} finally {
			// statics is released on every path; only the manager is handed to the caller.
			Com.release(statics.getValue());
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// Reading a session
	// ---------------------------------------------------------------------------------------------------------

	private TrackInfo readBest(Pointer manager) throws InterruptedException {
		// Gather every plausible session, then choose. All `all` entries are released in the finally, regardless
		// of which one was chosen.
		List<Candidate> all = new ArrayList<>();
		String currentApp = null;

		PointerByReference cur = new PointerByReference();
		// The current session is used only for its app id and is released straight away.
		if (Com.ok(Com.call(manager, MANAGER_GET_CURRENT, cur)) && cur.getValue() != null) {
			try {
				currentApp = appId(cur.getValue());
			} finally {
				Com.release(cur.getValue());
			}
		}

		PointerByReference list = new PointerByReference();
		if (Com.ok(Com.call(manager, MANAGER_GET_SESSIONS, list)) && list.getValue() != null) {
			try {
				IntByReference size = new IntByReference();
				// If this call fails, size stays 0 and no sessions are read.
				Com.call(list.getValue(), VEC_SIZE, size);
				for (int i = 0; i < size.getValue(); i++) {
					PointerByReference sp = new PointerByReference();
					if (Com.ok(Com.call(list.getValue(), VEC_GET_AT, i, sp)) && sp.getValue() != null) {
						String app = appId(sp.getValue());
						// An unreadable id becomes "", which never matches IGNORED.
						if (IGNORED.matcher(app).find()) {
							// Released now, because skipped sessions never enter all and so miss
							// the finally.
							Com.release(sp.getValue());
							continue;
						}
						all.add(new Candidate(sp.getValue(), app, playing(sp.getValue()), app.equals(currentApp)));
					}
				}
			} finally {
				Com.release(list.getValue());
			}
		}

		try {
			// Preference order: current and playing > any playing > current > the first session.
			Candidate pick = null;
			// There is no break here, so the last match wins; the playing-only loop below keeps
			// the first match.
			for (Candidate c : all) if (c.current && c.playing) pick = c;
			if (pick == null) for (Candidate c : all) if (c.playing) { pick = c; break; }
			if (pick == null) for (Candidate c : all) if (c.current) pick = c;
			if (pick == null && !all.isEmpty()) pick = all.get(0);

			// read runs before the finally releases the picked session.
			return pick == null ? null : read(pick.session, pick.app);
		} finally {
			for (Candidate c : all) Com.release(c.session);
		}
	}

	private TrackInfo read(Pointer session, String app) throws InterruptedException {
		Props pr = props(session, app);
		// Null when the app has no cached properties yet, e.g. on the first tick while its request
		// is still running.
		if (pr == null || pr.title().isBlank()) return null;

		long durationMs = 0;
		long positionMs = 0;
		long sampled = System.currentTimeMillis();

		PointerByReference tl = new PointerByReference();
		if (Com.ok(Com.call(session, SESSION_TIMELINE, tl)) && tl.getValue() != null) {
			try {
				long start = ticks(tl.getValue(), TL_START);
				long end = ticks(tl.getValue(), TL_END);
				// Timeline values are 100 ns ticks, 10_000 per ms, so 2_150_000_000 ticks becomes
				// 215_000 ms.
				durationMs = Math.max(0, (end - start) / 10_000);
				positionMs = Math.max(0, (ticks(tl.getValue(), TL_POSITION) - start) / 10_000);
				// Use the timeline's own stamp for when that position was true, when it is plausible;
				// otherwise fall back to read time.
				long updated = (ticks(tl.getValue(), TL_UPDATED) - FILETIME_UNIX_OFFSET) / 10_000;
				// Rejects stamps at or below the fixed lower bound, and stamps more than 1 s after
				// read time.
				if (updated > 946_684_800_000L && updated <= sampled + 1000) sampled = updated;
			} finally {
				Com.release(tl.getValue());
			}
		}

		boolean playing = false;
		double rate = 1.0;
		PointerByReference pb = new PointerByReference();
		if (Com.ok(Com.call(session, SESSION_PLAYBACK, pb)) && pb.getValue() != null) {
			try {
				IntByReference status = new IntByReference();
				if (Com.ok(Com.call(pb.getValue(), PB_STATUS, status))) {
					playing = status.getValue() == STATUS_PLAYING;
				}
				PointerByReference ref = new PointerByReference();
				if (Com.ok(Com.call(pb.getValue(), PB_RATE, ref)) && ref.getValue() != null) {
					try {
						DoubleByReference d = new DoubleByReference();
						// A failed call or a non-positive rate keeps the 1.0 default.
						if (Com.ok(Com.call(ref.getValue(), REF_VALUE, d)) && d.getValue() > 0) {
							rate = d.getValue();
						}
					} finally {
						Com.release(ref.getValue());
					}
				}
			} finally {
				Com.release(pb.getValue());
			}
		}

		// Clamp a position reported beyond the duration.
		if (durationMs > 0 && positionMs > durationMs) positionMs = durationMs;

		return new TrackInfo(
				pr.title().trim(),
				pr.artist().trim(),
				pr.album().trim(),
				durationMs,
				positionMs,
				sampled,
				playing,
				Math.max(0.25, Math.min(4.0, rate)),
				app);
	}

	/**
	 * Retrieve (title, artist, album) for an app.
	 *
	 * <p>Starts a property request when none is pending, waits briefly on it, and keeps an unfinished one for the
	 * next tick for up to a few seconds before cancelling it. Returns the last good answer for the app.
	 */
	private Props props(Pointer session, String app) throws InterruptedException {
		// Removing op makes this call its owner; it goes back into the map only if it is still
		// running and recent.
		Pointer op = pendingProps.remove(app);
		long now = System.currentTimeMillis();
		if (op == null) {
			PointerByReference out = new PointerByReference();
			if (Com.ok(Com.call(session, SESSION_PROPS_ASYNC, out))) {
				op = out.getValue();
			}
			// Stamped only when a new request starts, so the 6 s limit counts from the request,
			// not the latest poll.
			lastPropsRequest.put(app, now);
		}

		if (op != null) {
			int st = waitStatus(op, 300);
			// Every branch below either releases op or puts it back into pendingProps, never both.
			if (st == 1) { // Completed
				Pointer p = results(op);
				if (p != null) {
					try {
						Props pr = new Props(
								string(p, PROPS_TITLE), string(p, PROPS_ARTIST), string(p, PROPS_ALBUM));
						// Blank titles are not cached, so an earlier good answer survives.
						if (!pr.title().isBlank()) propsCache.put(app, pr);
					} finally {
						Com.release(p);
					}
				}
				Com.release(op);
			} else if (st == 0 && now - lastPropsRequest.getOrDefault(app, now) < 6_000) {
				// still running and recent - keep it
				pendingProps.put(app, op);
			} else {
				// failed, or taking too long: reclaim it
				cancel(op);
				// Reached for Canceled, Error, unqueryable operations, and Started operations
				// older than 6 s.
				Com.release(op);
			}
		}
		// Until a new request completes, this is the app's previous answer, possibly for an
		// earlier track.
		return propsCache.get(app);
	}

	private static String appId(Pointer session) {
		PointerByReference h = new PointerByReference();
		// Returns "" on failure; a null HSTRING also becomes "".
		return Com.ok(Com.call(session, SESSION_APP_ID, h)) ? Com.takeString(h.getValue()) : "";
	}

	private static boolean playing(Pointer session) {
		PointerByReference pb = new PointerByReference();
		if (Com.ok(Com.call(session, SESSION_PLAYBACK, pb)) && pb.getValue() != null) {
			try {
				IntByReference status = new IntByReference();
				return Com.ok(Com.call(pb.getValue(), PB_STATUS, status))
						&& status.getValue() == STATUS_PLAYING;
			} finally {
				Com.release(pb.getValue());
			}
		}
		return false;
	}

	private static String string(Pointer obj, int slot) {
		PointerByReference h = new PointerByReference();
		return Com.ok(Com.call(obj, slot, h)) ? Com.takeString(h.getValue()) : "";
	}

	private static long ticks(Pointer obj, int slot) {
		LongByReference v = new LongByReference();
		// Returns 0 when the call fails.
		return Com.ok(Com.call(obj, slot, v)) ? v.getValue() : 0;
	}

	/**
	 * Poll an operation's {@code IAsyncInfo} until it leaves the Started state or the timeout passes.
	 *
	 * <p>Returns the last status seen: {@code Started=0 Completed=1 Canceled=2 Error=3}.
	 */
	private static int waitStatus(Pointer operation, long timeoutMs) throws InterruptedException {
		PointerByReference info = new PointerByReference();
		// QueryInterface for IAsyncInfo
		if (!Com.ok(Com.call(operation, 0, IID_ASYNC_INFO, info)) || info.getValue() == null) {
			return 3; // cannot be queried at all - treat as an error
		}

		try {
			// nanoTime keeps the deadline unaffected by wall-clock changes.
			long deadline = System.nanoTime() + timeoutMs * 1_000_000;
			IntByReference status = new IntByReference();
			while (Com.ok(Com.call(info.getValue(), ASYNC_STATUS, status))) {
				if (status.getValue() != 0) return status.getValue(); // finished, one way or another
				if (System.nanoTime() > deadline) return status.getValue(); // still Started
				// A 300 ms budget with 4 ms sleeps allows roughly 75 checks.
				Thread.sleep(4);
			}
			// A failing status call is reported as Error.
			return 3;
		} finally {
			Com.release(info.getValue());
		}
	}

	/** Cancel a started operation. */
	private static void cancel(Pointer operation) {
		PointerByReference info = new PointerByReference();
		if (Com.ok(Com.call(operation, 0, IID_ASYNC_INFO, info)) && info.getValue() != null) {
			// The HRESULT from Cancel is ignored.
			Com.call(info.getValue(), ASYNC_CANCEL);
			Com.release(info.getValue());
		}
	}

	/** {@code GetResults} on an operation already known to be Completed. The caller owns the result and must Release it. */
	private static Pointer results(Pointer operation) {
		PointerByReference result = new PointerByReference();
		// Null on failure; otherwise the caller must release the result.
		return Com.ok(Com.call(operation, ASYNC_GET_RESULTS, result)) ? result.getValue() : null;
	}

	/** Wait for a one-shot operation and take its result. Releases the operation afterwards. */
	private static Pointer await(Pointer operation, long timeoutMs) throws InterruptedException {
		try {
			int st = waitStatus(operation, timeoutMs);
			if (st == 1) return results(operation); // Completed
			// Only a still-Started operation is cancelled; Canceled or Error ones are just
			// released.
			if (st == 0) cancel(operation); // Started, just too slow
			return null;
		} finally {
			Com.release(operation);
		}
	}

	private static void check(int hr, String what) {
		if (!Com.ok(hr)) throw new IllegalStateException(what + " failed 0x" + Integer.toHexString(hr));
	}

	private void warn(String msg) {
		if (warnings++ < 10) {
			SingTheLyrics.LOGGER.warn("[SingTheLyrics] {}", msg);
		}
	}
}
