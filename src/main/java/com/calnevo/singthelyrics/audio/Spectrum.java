package com.calnevo.singthelyrics.audio;

import com.calnevo.singthelyrics.SingTheLyrics;
import com.calnevo.singthelyrics.config.Enums;
import com.calnevo.singthelyrics.config.StlConfig;
import com.calnevo.singthelyrics.media.TrackInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * Real system-audio level data, for the visualizer.
 *
 * <p>A 2048-point FFT runs over a mono ring buffer of the most recent captured
 * samples. The 1024 usable bins are grouped log-spaced into the requested
 * number of bands, converted to decibels with a gentle high-frequency lift.
 *
 * <p>A {@code wave} buffer carries the recent time-domain waveform so the scope
 * can be drawn as an oscillating line. A slow auto-gain eases off when bands
 * clip and gives quiet material a small boost.
 *
 * <p>When no live capture is available or the simulated source is selected,
 * {@link #update} uses smooth simulated motion shaped like music instead.
 */
public final class Spectrum {
    private Spectrum() {}

    /** FFT size — ~23 Hz/bin at 48 kHz; divisible by {@link #MAX_BANDS} and {@link #WAVE_POINTS}. */
    private static final int FFT = 2048;
    /** Hard cap on spectrum bands; the per-call count is at or below this. */
    public static final int MAX_BANDS = 64;
    /** Points returned for the oscilloscope wave. */
    public static final int WAVE_POINTS = 128;

    // Mono ring of the most recent samples, written by the capture callback.
    // The ring and sampleRate are only touched under LOCK.
    private static final float[] ring = new float[FFT];
    private static int ringPos;
    private static int sampleRate = 48000;
    private static final Object LOCK = new Object();

    /**
     * bands(), peaks() and wave() return these arrays themselves. The renderer sees them change on
     * each update().
     */
    private static final float[] bands = new float[MAX_BANDS];
    private static final float[] peaks = new float[MAX_BANDS];
    /** Smoothed waveform samples for the oscilloscope. */
    private static final float[] wave = new float[WAVE_POINTS];
    private static float level;
    private static long lastUpdateNs;
    private static LoopbackCapture capture;

    /** Slow automatic gain applied to the analysed bands and the wave. */
    private static float autoGain = 1.0f;

    /** Start system-audio capture (Windows loopback). Otherwise stay simulated. */
    public static void start() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        // Capture is only attempted on Windows; elsewhere capture stays null and update()
        // simulates.
        if (!os.contains("win")) return;
        try {
            capture = new LoopbackCapture(Spectrum::push);
            capture.start();
        } catch (Throwable t) {
            SingTheLyrics.LOGGER.info("[SingTheLyrics] audio visualizer will use simulated mode: {}", t.toString());
            capture = null;
        }
    }

    public static void stop() {
        if (capture != null) capture.stop();
    }

    // ----- for the config screen ------------------------------------------------------

    /** {@code true} when real system audio is being captured and selected. */
    public static boolean live() {
        return capture != null && capture.active()
                && StlConfig.get().audioSource == Enums.AudioSource.SYSTEM;
    }

    /** Selectable device ids: "" is the default output, then the capturable ones. */
    public static List<String> deviceIds() {
        List<String> ids = new ArrayList<>();
        ids.add("");
        if (capture != null)
            for (var d : capture.devices) ids.add(d.id());
        String cur = StlConfig.get().audioDevice;
        // A configured device that is not capturable still stays selectable; deviceLabel() shows
        // it as missing.
        if (cur != null && !ids.contains(cur)) ids.add(cur);
        return ids;
    }

    /** Friendly label for a device id, for the config buttons. */
    public static Component deviceLabel(String id) {
        if (id == null || id.isEmpty()) return Component.translatable("singthelyrics.value.default_device");
        if (capture != null)
            for (var d : capture.devices) if (d.id().equals(id)) return Component.literal(d.name());
        return Component.translatable("singthelyrics.value.missing_device");
    }

    /** Human-readable audio status for the config screen. */
    public static Component status() {
        var cfg = StlConfig.get();
        if (cfg.audioSource == Enums.AudioSource.SIMULATED)
            return Component.translatable("singthelyrics.ui.audio_status.simulated");
        if (capture == null) return Component.translatable("singthelyrics.ui.audio_status.unsupported");
        if (capture.active()) {
            // A signal within the last 1.5 s counts as live; otherwise the status is silent.
            boolean signal = System.nanoTime() - capture.lastSignalNs < 1_500_000_000L;
            return Component.translatable(signal
                    ? "singthelyrics.ui.audio_status.live"
                    : "singthelyrics.ui.audio_status.silent", capture.deviceName);
        }
        if (!capture.error.isEmpty())
            return Component.translatable("singthelyrics.ui.audio_status.error", capture.error);
        return Component.translatable("singthelyrics.ui.audio_status.connecting");
    }

    // ----- capture → analysis ----------------------------------------------------------

    private static void push(float[] mono, int n, int rate) {
        synchronized (LOCK) {
            sampleRate = rate;
            for (int i = 0; i < n; i++) {
                ring[ringPos] = mono[i];
                // The mask wraps 2047 to 0 and only works because FFT is a power of two. ringPos
                // stays in [0, FFT).
                ringPos = (ringPos + 1) & (FFT - 1);
            }
        }
    }

    // ----- read by the renderer --------------------------------------------------------

    public static float[] bands() { return bands; }
    /** Slow-falling per-band peaks for peak-hold drawing. */
    public static float[] peaks() { return peaks; }
    /** Recent oscilloscope samples in [-1, 1]; indices map to display x position. */
    public static float[] wave() { return wave; }
    public static float level() { return level; }

    // ----- per frame --------------------------------------------------------------------

    public static void update(int bandCount, double sensitivity, TrackInfo track) {
        long now = System.nanoTime();
        // The first call assumes a 60 fps frame. Capping dt at 0.1 s keeps a long pause from
        // snapping every band straight to its target.
        float dt = lastUpdateNs == 0 ? 0.016f : Math.min(0.1f, (now - lastUpdateNs) / 1e9f);
        // Calls less than 8 ms apart return before lastUpdateNs moves. The skipped time therefore
        // builds up into the next accepted dt.
        if (dt < 0.008f) return;   // ≤125 Hz
        lastUpdateNs = now;

        // Clamps to 4..64, so target and the band loops never exceed the fixed arrays.
        bandCount = Math.max(4, Math.min(MAX_BANDS, bandCount));
        float[] target = new float[bandCount];
        boolean playing = track != null && track.playing();

        if (live()) {
            analyse(target, bandCount, (float) sensitivity);
        } else {
            simulate(target, bandCount, (float) sensitivity, playing, now / 1e9);
        }

        // Frame-rate independent smoothing toward the target. Fast attack, slow decay.
        float attack = 1f - (float) Math.exp(-dt * 30f);
        float decay = 1f - (float) Math.exp(-dt * 7f);
        float sum = 0f;
        // This runs over all MAX_BANDS, not just bandCount. Bands beyond the current count decay
        // to 0 instead of freezing when the count shrinks.
        for (int i = 0; i < MAX_BANDS; i++) {
            float t = i < bandCount ? target[i] : 0f;
            bands[i] += (t - bands[i]) * (t > bands[i] ? attack : decay);
            // Peaks hold at a band's height, then fall 0.6 per second.
            peaks[i] = Math.max(bands[i], peaks[i] - dt * 0.6f);
            if (i < bandCount) sum += bands[i];
        }
        level += (sum / bandCount - level) * attack;
    }

    /** FFT the recent samples, group log-spaced into bands, shape and normalize. */
    private static void analyse(float[] out, int count, float sensitivity) {
        float[] re = new float[FFT];
        float[] im = new float[FFT];
        int rate;
        int span;
        int startW;
        // Snapshot the ring and its sample rate under one lock so a concurrent
        // push() can't change either mid-copy.
        synchronized (LOCK) {
            // Reading from ringPos puts samples oldest first, so re[FFT - 1] is the newest.
            for (int k = 0; k < FFT; k++) re[k] = ring[(ringPos + k) & (FFT - 1)];
            rate = sampleRate;
            // Oscilloscope: the most recent portion of the same captured window.
            span = FFT / 4;           // ~11 ms at 48 kHz
            // With span 512, the scope reads re[1536 + 4i], up to re[2044]: the newest quarter of
            // the window.
            startW = FFT - span;
        }
        for (int i = 0; i < WAVE_POINTS; i++) {
            float w = re[startW + i * span / WAVE_POINTS] * 2.2f * sensitivity * autoGain;
            wave[i] += (Math.max(-1f, Math.min(1f, w)) - wave[i]) * 0.6f;
        }
        // The Hann window has to come after the scope copy. It tapers the newest samples toward
        // zero and would flatten the wave.
        for (int k = 0; k < FFT; k++) re[k] *= 0.5f - 0.5f * (float) Math.cos(2 * Math.PI * k / (FFT - 1));
        fft(re, im);
        // fMax never passes Nyquist, so band edges stay inside the usable bins.
        double fMin = 40, fMax = Math.min(16000, rate / 2.0);
        float loudest = 0f;
        for (int b = 0; b < count; b++) {
            double f0 = fMin * Math.pow(fMax / fMin, (double) b / count);
            double f1 = fMin * Math.pow(fMax / fMin, (double) (b + 1) / count);
            // A bin index is f * FFT / rate. At 48 kHz, 40 Hz lands on bin 1 (1.7 truncated). The
            // floor of 1 skips the DC bin.
            int lo = Math.max(1, (int) (f0 * FFT / rate));
            // Low log-spaced bands can be narrower than one bin; each band still gets at least
            // one.
            int hi = Math.max(lo + 1, (int) (f1 * FFT / rate));
            float m = 0f;
            // Only bins below FFT / 2 (1024) are read; the upper half mirrors them.
            for (int bin = lo; bin < hi && bin < FFT / 2; bin++)
                m = Math.max(m, (float) Math.hypot(re[bin], im[bin]));
            // Linear → dB, plus a 3 dB-per-octave lift above fMin.
            float db = 20f * (float) Math.log10(m + 1e-6f);
            // This adds 3 dB per octave above fMin. A band starting at 320 Hz is 3 octaves up and
            // gains 9 dB.
            db += 6f * (float) (Math.log(f0 / fMin) / Math.log(2)) * 0.5f; // gentle HF lift
            // Map roughly 5..50 dB onto 0..1.
            float v = (db - 5f) / 45f;
            // Capping at 1.2 instead of 1 lets loudest show clipping to the auto-gain below. The
            // final clamp to 1 comes afterwards.
            out[b] = Math.max(0f, Math.min(1.2f, v * sensitivity * autoGain));
            loudest = Math.max(loudest, out[b]);
        }
        // Auto-gain: ease off when a band clips past full height; gently boost
        // quiet (but not silent) material.
        if (loudest > 1f) autoGain = Math.max(0.4f, autoGain * 0.985f);
        else if (loudest < 0.55f && loudest > 0.05f) autoGain = Math.min(2.5f, autoGain * 1.004f);
        // Clamp the final bands to full height.
        for (int b = 0; b < count; b++) out[b] = Math.min(1.0f, out[b]);
    }

    /** Smooth, music-shaped motion for when no real stream is available. */
    private static void simulate(float[] out, int count, float sensitivity, boolean playing, double t) {
        for (int b = 0; b < count; b++) {
            float x = (float) b / count;
            // A 2 Hz sine raised to the 6th power gives short pulses. The (1 - x) factor puts them
            // mostly in the low bands.
            double beat = Math.pow(Math.max(0, Math.sin(t * Math.PI * 2 * 2)), 6.0);
            double v = 0.25
                    + 0.20 * Math.sin(t * 3.1 + b * 0.7)
                    + 0.15 * Math.sin(t * 5.3 + b * 1.9)
                    + beat * (1f - x) * 0.45;
            out[b] = playing ? (float) Math.max(0, Math.min(1, v * (1.10 - x * 0.5) * sensitivity)) : 0f;
        }
        // Matching oscillating scope in simulated mode.
        for (int i = 0; i < WAVE_POINTS; i++) {
            double v = playing ? 0.35 * Math.sin(i * 0.25 + t * 9.0) * Math.sin(i * 0.05 + t * 2.0) : 0;
            wave[i] += ((float) v * sensitivity - wave[i]) * 0.3f;
        }
    }

    /** In-place radix-2 Cooley–Tukey FFT (re/im are of equal power-of-two length). */
    private static void fft(float[] re, float[] im) {
        int n = re.length;
        // Bit-reversal reordering, so the butterflies below can work in place.
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                float t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            // A negative angle makes this the forward transform.
            double ang = -2 * Math.PI / len;
            float wr = (float) Math.cos(ang), wi = (float) Math.sin(ang);
            for (int i = 0; i < n; i += len) {
                float cr = 1, ci = 0;
                for (int k = 0; k < len / 2; k++) {
                    int p = i + k, q = i + k + len / 2;
                    float xr = re[q] * cr - im[q] * ci;
                    float xi = re[q] * ci + im[q] * cr;
                    re[q] = re[p] - xr; im[q] = im[p] - xi;
                    re[p] += xr; im[p] += xi;
                    // The twiddle is advanced by complex multiplication instead of calling cos/sin
                    // for each k.
                    float nr = cr * wr - ci * wi;
                    ci = cr * wi + ci * wr;
                    cr = nr;
                }
            }
        }
    }
}
