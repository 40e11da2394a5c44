package com.calnevo.singthelyrics.audio;

import com.calnevo.singthelyrics.SingTheLyrics;
import com.calnevo.singthelyrics.config.StlConfig;
import com.calnevo.singthelyrics.media.Com;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Windows: capture what an output device is playing (WASAPI loopback, shared mode), called raw over COM by JNA.
 *
 * <p>One owned thread does all COM work. The rest of the mod reads the volatile fields below, and receives
 * each packet as mono samples through the {@link Sink}, on the capture thread.
 */
public final class LoopbackCapture {
    /** Receives each captured packet: {@code n} mono samples in [-1, 1] at {@code rate} Hz. */
    @FunctionalInterface
    public interface Sink {
        void push(float[] mono, int n, int rate);
    }

    /** An active output endpoint: its WASAPI endpoint id (what the config stores) and its friendly name. */
    public record Device(String id, String name) {}

    // CLSID/IIDs (little-endian GUID form), from mmdeviceapi.h and audioclient.h.
    private static final Memory CLSID_ENUMERATOR = Com.guid("bcde0395-e52f-467c-8e3d-c4579291692e");
    private static final Memory IID_ENUMERATOR = Com.guid("a95664d2-9614-4f35-a746-de8db63617e6");
    private static final Memory IID_AUDIO_CLIENT = Com.guid("1cb9ad4c-dbfa-4c32-b178-c2f568a703b2");
    private static final Memory IID_CAPTURE_CLIENT = Com.guid("c8adbd64-e71e-48a0-a4de-185c395cd317");

    /** WAVEFORMATEXTENSIBLE sub-formats (ksmedia.h), compared byte for byte. */
    private static final byte[] SUBTYPE_PCM =
            Com.guid("00000001-0000-0010-8000-00aa00389b71").getByteArray(0, 16);
    private static final byte[] SUBTYPE_FLOAT =
            Com.guid("00000003-0000-0010-8000-00aa00389b71").getByteArray(0, 16);

    /** PKEY_Device_FriendlyName (functiondiscoverykeys_devpkey.h): a PROPERTYKEY, fmtid then pid. */
    private static final Memory PKEY_FRIENDLY_NAME = propertyKey("a45c254e-df1c-4efd-8020-67d146a850e0", 14);

    // Vtable slots: IUnknown(3), then the interface's own.
    private static final int ENUM_ENDPOINTS = 3; // IMMDeviceEnumerator
    private static final int ENUM_DEFAULT = 4;
    private static final int ENUM_GET_DEVICE = 5;

    private static final int COLL_COUNT = 3; // IMMDeviceCollection
    private static final int COLL_ITEM = 4;

    private static final int DEV_ACTIVATE = 3; // IMMDevice
    private static final int DEV_OPEN_PROPS = 4;
    private static final int DEV_GET_ID = 5;

    private static final int PROPS_GET_VALUE = 5; // IPropertyStore

    private static final int AC_INITIALIZE = 3; // IAudioClient
    private static final int AC_GET_MIX_FORMAT = 8;
    private static final int AC_START = 10;
    private static final int AC_STOP = 11;
    private static final int AC_GET_SERVICE = 14;

    private static final int CC_GET_BUFFER = 3; // IAudioCaptureClient
    private static final int CC_RELEASE_BUFFER = 4;
    private static final int CC_NEXT_PACKET = 5;

    private static final int COINIT_MULTITHREADED = 0x0;
    private static final int CLSCTX_ALL = 0x17; // inproc server | inproc handler | local server | remote server
    private static final int E_RENDER = 0; // EDataFlow eRender
    private static final int E_CONSOLE = 0; // ERole eConsole
    private static final int DEVICE_STATE_ACTIVE = 0x1;
    private static final int STGM_READ = 0x0;
    private static final short VT_LPWSTR = 31;
    /** A PROPVARIANT is 16 bytes on 32-bit and 24 on 64-bit; the value sits at offset 8 either way. */
    private static final int PROPVARIANT_SIZE = 24;

    private static final int SHAREMODE_SHARED = 0;
    private static final int STREAMFLAGS_LOOPBACK = 0x00020000;
    private static final int BUFFERFLAGS_SILENT = 0x2;
    /** Requested buffer, 100 ns units: 200 ms leaves plenty of room for a 10 ms poll. */
    private static final long BUFFER_DURATION = 2_000_000L;

    private static final int WAVE_FORMAT_PCM = 0x1;
    private static final int WAVE_FORMAT_IEEE_FLOAT = 0x3;
    private static final int WAVE_FORMAT_EXTENSIBLE = 0xfffe;

    private static final int AUDCLNT_E_DEVICE_INVALIDATED = 0x88890004;
    private static final int E_NOTFOUND = 0x80070490; // HRESULT_FROM_WIN32(ERROR_NOT_FOUND)

    /** A packet whose loudest sample is above this (about -80 dBFS) counts as signal. */
    private static final float SIGNAL_FLOOR = 1e-4f;

    /** What the shared mix format boils down to for us. */
    private record Mix(int channels, int rate, boolean isFloat) {}

    /** Active output endpoints, replaced as a whole on every (re)open. */
    public volatile List<Device> devices = List.of();
    /** Friendly name of the endpoint being captured. */
    public volatile String deviceName = "";
    /** Readable reason the last attempt failed; "" when none, cleared once capture runs. */
    public volatile String error = "";
    /** System.nanoTime() of the last packet with signal; starts a minute in the past, so "silent" at first. */
    public volatile long lastSignalNs = System.nanoTime() - 60_000_000_000L;

    private final Sink sink;
    private volatile boolean running;
    private volatile boolean active;
    private Thread thread;
    /** Caps logging at the first 10 warnings over this capture's lifetime. Touched only on the capture thread. */
    private int warnings;
    /** Failed attempts since a stream last started; drives the back-off. Touched only on the capture thread. */
    private int failures;

    public LoopbackCapture(Sink sink) {
        this.sink = sink;
    }

    public void start() {
        Com.ole32(); // load the library now, on the caller's thread, so a missing library fails at startup
        running = true;
        thread = new Thread(this::loop, "SingTheLyrics-Audio");
        // A daemon thread, so it does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        // The interrupt wakes the poll sleep or the back-off, so the thread exits promptly.
        if (thread != null) thread.interrupt();
    }

    /** {@code true} while a stream is started and being read. */
    public boolean active() {
        return active;
    }

    private void loop() {
        // Multithreaded apartment; RPC_E_CHANGED_MODE means COM is already up on this thread, which is fine.
        int hr = Com.ole32().CoInitializeEx(null, COINIT_MULTITHREADED);
        if (!Com.ok(hr) && hr != Com.RPC_E_CHANGED_MODE) {
            warn("CoInitializeEx failed 0x" + Integer.toHexString(hr));
        }

        while (running) {
            Pointer enumerator = null;
            try {
                PointerByReference out = new PointerByReference();
                check(Com.ole32().CoCreateInstance(CLSID_ENUMERATOR, null, CLSCTX_ALL, IID_ENUMERATOR, out),
                        "CoCreateInstance(MMDeviceEnumerator)");
                enumerator = out.getValue();
                devices = listDevices(enumerator);
                // Returns when the configured device changes; throws when the device goes away or the stream fails.
                capture(enumerator, configured());
            } catch (InterruptedException e) {
                // stop() interrupted the thread; the finally still releases the enumerator.
                break;
            } catch (Throwable t) {
                error = t.getMessage() != null ? t.getMessage() : t.toString();
                warn("audio capture error: " + error);
                try {
                    // The back-off runs 1, 2, 4, 8 and 16 s, then stays at 30 s; a stream that ran resets it.
                    Thread.sleep(Math.min(30_000, 1_000L << Math.min(failures++, 5)));
                } catch (InterruptedException e) {
                    break;
                }
            } finally {
                active = false;
                Com.release(enumerator);
            }
        }
    }

    /** The configured endpoint id; "" means the default output. */
    private static String configured() {
        String id = StlConfig.get().audioDevice;
        return id == null ? "" : id;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Devices
    // ---------------------------------------------------------------------------------------------------------

    private static List<Device> listDevices(Pointer enumerator) {
        PointerByReference coll = new PointerByReference();
        check(Com.call(enumerator, ENUM_ENDPOINTS, E_RENDER, DEVICE_STATE_ACTIVE, coll), "EnumAudioEndpoints");
        List<Device> list = new ArrayList<>();
        try {
            IntByReference count = new IntByReference();
            check(Com.call(coll.getValue(), COLL_COUNT, count), "IMMDeviceCollection::GetCount");
            for (int i = 0; i < count.getValue(); i++) {
                PointerByReference dev = new PointerByReference();
                if (!Com.ok(Com.call(coll.getValue(), COLL_ITEM, i, dev)) || dev.getValue() == null) continue;
                try {
                    String id = id(dev.getValue());
                    // An endpoint without a readable id could never be chosen, so it is not listed.
                    if (!id.isEmpty()) list.add(new Device(id, name(dev.getValue(), id)));
                } finally {
                    Com.release(dev.getValue());
                }
            }
        } finally {
            Com.release(coll.getValue());
        }
        return List.copyOf(list);
    }

    /** The configured endpoint when it is listed as active, otherwise the default output. The caller releases it. */
    private Pointer open(Pointer enumerator, String wanted) {
        PointerByReference dev = new PointerByReference();
        boolean listed = devices.stream().anyMatch(d -> d.id().equals(wanted));
        if (listed) {
            check(Com.call(enumerator, ENUM_GET_DEVICE, new WString(wanted), dev), "IMMDeviceEnumerator::GetDevice");
        } else {
            check(Com.call(enumerator, ENUM_DEFAULT, E_RENDER, E_CONSOLE, dev), "GetDefaultAudioEndpoint");
        }
        return dev.getValue();
    }

    /** IMMDevice::GetId; the string belongs to us and goes back through CoTaskMemFree. "" on failure. */
    private static String id(Pointer device) {
        PointerByReference s = new PointerByReference();
        if (!Com.ok(Com.call(device, DEV_GET_ID, s)) || s.getValue() == null) return "";
        try {
            return s.getValue().getWideString(0);
        } finally {
            Com.ole32().CoTaskMemFree(s.getValue());
        }
    }

    /** The endpoint's friendly name ("Speakers (Realtek Audio)"), or {@code fallback} when it cannot be read. */
    private static String name(Pointer device, String fallback) {
        PointerByReference store = new PointerByReference();
        if (!Com.ok(Com.call(device, DEV_OPEN_PROPS, STGM_READ, store)) || store.getValue() == null) return fallback;
        Memory pv = new Memory(PROPVARIANT_SIZE);
        pv.clear(); // VT_EMPTY, so PropVariantClear is safe even when GetValue fails
        try {
            if (Com.ok(Com.call(store.getValue(), PROPS_GET_VALUE, PKEY_FRIENDLY_NAME, pv))
                    && pv.getShort(0) == VT_LPWSTR && pv.getPointer(8) != null) {
                return pv.getPointer(8).getWideString(0);
            }
            return fallback;
        } finally {
            // Frees the string the property store allocated.
            Com.ole32().PropVariantClear(pv);
            Com.release(store.getValue());
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // Capture
    // ---------------------------------------------------------------------------------------------------------

    /**
     * Open the endpoint for {@code wanted} and pump packets to the sink until the configured device changes or
     * stop() is called; throws on any failure. Every COM object is released and the mix format freed on every path.
     */
    private void capture(Pointer enumerator, String wanted) throws InterruptedException {
        Pointer device = null;
        Pointer client = null;
        Pointer format = null;
        Pointer reader = null;
        boolean started = false;
        try {
            device = open(enumerator, wanted);
            deviceName = name(device, id(device));

            PointerByReference out = new PointerByReference();
            check(Com.call(device, DEV_ACTIVATE, IID_AUDIO_CLIENT, CLSCTX_ALL, null, out), "IMMDevice::Activate");
            client = out.getValue();
            check(Com.call(client, AC_GET_MIX_FORMAT, out), "GetMixFormat");
            format = out.getValue();
            Mix mix = mix(format);

            // Loopback streams must be shared mode and use the engine's own mix format; periodicity 0 in shared mode.
            check(Com.call(client, AC_INITIALIZE, SHAREMODE_SHARED, STREAMFLAGS_LOOPBACK, BUFFER_DURATION, 0L,
                    format, null), "IAudioClient::Initialize");
            check(Com.call(client, AC_GET_SERVICE, IID_CAPTURE_CLIENT, out), "GetService(IAudioCaptureClient)");
            reader = out.getValue();
            check(Com.call(client, AC_START), "IAudioClient::Start");
            started = true;
            failures = 0;
            error = "";
            active = true;

            IntByReference packet = new IntByReference();
            PointerByReference data = new PointerByReference();
            IntByReference frames = new IntByReference();
            IntByReference flags = new IntByReference();
            float[] mono = new float[0];
            while (running && wanted.equals(configured())) {
                check(Com.call(reader, CC_NEXT_PACKET, packet), "GetNextPacketSize");
                if (packet.getValue() == 0) {
                    // The engine hands out a packet about every 10 ms.
                    Thread.sleep(10);
                    continue;
                }
                // The two position outputs are optional and not wanted.
                check(Com.call(reader, CC_GET_BUFFER, data, frames, flags, null, null), "GetBuffer");
                int n = frames.getValue();
                float peak;
                try {
                    if (mono.length < n) mono = new float[n];
                    peak = downmix(data.getValue(), n, flags.getValue(), mix, mono);
                } finally {
                    // Every GetBuffer is paired with a ReleaseBuffer, even when reading it failed.
                    Com.call(reader, CC_RELEASE_BUFFER, n);
                }
                if (peak > SIGNAL_FLOOR) lastSignalNs = System.nanoTime();
                sink.push(mono, n, mix.rate());
            }
        } finally {
            active = false;
            if (started) Com.call(client, AC_STOP);
            Com.release(reader);
            Com.release(client);
            Com.release(device);
            // The mix format was allocated by GetMixFormat with CoTaskMemAlloc.
            if (format != null) Com.ole32().CoTaskMemFree(format);
        }
    }

    /**
     * Read a WAVEFORMATEX (wFormatTag 0, nChannels 2, nSamplesPerSec 4, wBitsPerSample 14, cbSize 16) or a
     * WAVEFORMATEXTENSIBLE (SubFormat at 24). Only 32-bit float and 16-bit PCM are accepted; the shared-mode mix
     * format is 32-bit float on every current Windows.
     */
    private static Mix mix(Pointer fmt) {
        int tag = fmt.getShort(0) & 0xffff;
        int channels = fmt.getShort(2) & 0xffff;
        int rate = fmt.getInt(4);
        int bits = fmt.getShort(14) & 0xffff;
        boolean isFloat = tag == WAVE_FORMAT_IEEE_FLOAT;
        boolean isPcm = tag == WAVE_FORMAT_PCM;
        // cbSize is 22 when the extensible fields follow.
        if (tag == WAVE_FORMAT_EXTENSIBLE && (fmt.getShort(16) & 0xffff) >= 22) {
            byte[] sub = fmt.getByteArray(24, 16);
            isFloat = Arrays.equals(sub, SUBTYPE_FLOAT);
            isPcm = Arrays.equals(sub, SUBTYPE_PCM);
        }
        if (channels < 1 || rate <= 0 || !(isFloat && bits == 32 || isPcm && bits == 16)) {
            throw new IllegalStateException("unsupported audio format: " + channels + " ch, " + rate + " Hz, "
                    + bits + "-bit " + (isFloat ? "float" : isPcm ? "PCM" : "tag 0x" + Integer.toHexString(tag)));
        }
        return new Mix(channels, rate, isFloat);
    }

    /** Average the interleaved channels of one packet into {@code mono}; returns the loudest sample. */
    private static float downmix(Pointer data, int n, int flags, Mix mix, float[] mono) {
        // A silent packet's data is to be treated as zeros, whatever the buffer holds.
        if ((flags & BUFFERFLAGS_SILENT) != 0 || data == null) {
            Arrays.fill(mono, 0, n, 0f);
            return 0f;
        }
        int ch = mix.channels();
        // One native read per packet rather than one per sample.
        float[] f = mix.isFloat() ? data.getFloatArray(0, n * ch) : null;
        short[] s = mix.isFloat() ? null : data.getShortArray(0, n * ch);
        float peak = 0f;
        for (int i = 0, k = 0; i < n; i++) {
            float sum = 0f;
            for (int c = 0; c < ch; c++, k++) sum += f != null ? f[k] : s[k] / 32768f;
            mono[i] = sum / ch;
            peak = Math.max(peak, Math.abs(mono[i]));
        }
        return peak;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------------------

    private static Memory propertyKey(String fmtid, int pid) {
        Memory m = new Memory(20);
        m.write(0, Com.guid(fmtid).getByteArray(0, 16), 0, 16);
        m.setInt(16, pid);
        return m;
    }

    /** Throws with a readable message for a failed HRESULT. */
    private static void check(int hr, String what) {
        if (Com.ok(hr)) return;
        if (hr == AUDCLNT_E_DEVICE_INVALIDATED) throw new IllegalStateException("the audio device went away");
        if (hr == E_NOTFOUND) throw new IllegalStateException("no audio output device found");
        throw new IllegalStateException(what + " failed 0x" + Integer.toHexString(hr));
    }

    private void warn(String msg) {
        if (warnings++ < 10) {
            SingTheLyrics.LOGGER.warn("[SingTheLyrics] {}", msg);
        }
    }
}
