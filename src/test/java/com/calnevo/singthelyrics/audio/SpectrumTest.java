/*
 * Calls Spectrum's private fft by reflection on a sum of two tones that fall exactly on bins, and
 * checks each magnitude. It then drives Spectrum.update by hand with a faked 0.1 s gap. This shows
 * the bands rising while a track plays, the bands past a smaller count dropping to zero, and
 * everything decaying once no track is given.
 */
package com.calnevo.singthelyrics.audio;

import com.calnevo.singthelyrics.Host;
import com.calnevo.singthelyrics.media.NowPlaying;
import com.calnevo.singthelyrics.media.TrackInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The FFT on known tones, and the simulated bands' motion and decay. */
class SpectrumTest {
    @Test
    void fftPutsEachToneInItsBin() throws Exception {
        // 100 and 300 cycles over 2048 samples land exactly on bins 100 and 300, so no energy
        // leaks to other bins. Amplitudes 1 and 0.5 give magnitudes 1024 and 512.
        int n = 2048;
        float[] re = new float[n], im = new float[n];
        for (int k = 0; k < n; k++)
            re[k] = (float) (Math.sin(2 * Math.PI * 100 * k / n) + 0.5 * Math.cos(2 * Math.PI * 300 * k / n));
        Method fft = Spectrum.class.getDeclaredMethod("fft", float[].class, float[].class);
        fft.setAccessible(true);
        // fft works in place, leaving the transform in re and im.
        fft.invoke(null, re, im);
        double[] mag = new double[n / 2];
        for (int b = 0; b < n / 2; b++) mag[b] = Math.hypot(re[b], im[b]);
        assertEquals(1024, mag[100], 1);  // amplitude 1 gives N/2
        assertEquals(512, mag[300], 1);
        assertEquals(-1024, im[100], 1, "a sine lies on the negative imaginary axis");
        // Every other bin in the lower half must stay near zero; the 0.5 margin allows for float
        // rounding.
        for (int b = 0; b < n / 2; b++) if (b != 100 && b != 300) assertTrue(mag[b] < 0.5, "bin " + b);
    }

    @Test
    void simulatedBandsRiseWhilePlayingAndDecayToZeroWithoutATrack() throws Exception {
        // The game is loaded and ticked so NowPlaying holds a playing track.
        Host.game();
        Host.GAME.tick();
        TrackInfo playing = NowPlaying.current();
        assertTrue(playing.playing());
        for (int i = 0; i < 20; i++) step(64, playing);
        assertTrue(sum(8, 64) > 0.1f);

        // Cutting to 8 bands keeps the first 8 alive and drives bands 8 to 63 to zero over 40
        // steps.
        for (int i = 0; i < 40; i++) step(8, playing);
        assertTrue(sum(0, 8) > 0.1f);
        assertEquals(0f, sum(8, 64), 1e-3, "bands past a shrunken count fall away");

        // With a null track, every band, the level and the wave must decay to zero.
        for (int i = 0; i < 40; i++) step(32, null);
        for (int b = 0; b < Spectrum.MAX_BANDS; b++) assertEquals(0f, Spectrum.bands()[b], 1e-4);
        assertEquals(0f, Spectrum.level(), 1e-4);
        assertEquals(0f, Spectrum.wave()[10], 1e-4);
    }

    private static float sum(int from, int to) {
        float s = 0;
        for (int b = from; b < to; b++) s += Spectrum.bands()[b];
        return s;
    }

    /** One update, 0.1 s after the previous one. */
    private static void step(int bands, TrackInfo t) throws Exception {
        // Backdating lastUpdateNs by 100 ms makes each update see a 0.1 s step without sleeping.
        Field last = Spectrum.class.getDeclaredField("lastUpdateNs");
        last.setAccessible(true);
        last.setLong(null, System.nanoTime() - 100_000_000L);
        Spectrum.update(bands, 1.0, t);
    }
}
