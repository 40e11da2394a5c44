package com.calnevo.singthelyrics.media;

import com.sun.jna.Function;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * A minimal COM/WinRT client for JNA: a few native bindings, a vtable call, HSTRING helpers, and a GUID builder.
 */
public final class Com {
	private Com() {}

	public static final int S_OK = 0x00000000;
	public static final int S_FALSE = 0x00000001;
	public static final int RPC_E_CHANGED_MODE = 0x80010106;

	/** combase.dll - WinRT activation and HSTRING manipulation. */
	public interface Combase extends Library {
		int RoInitialize(int initType);

		int RoGetActivationFactory(Pointer classId, Pointer iid, PointerByReference out);

		int WindowsCreateString(WString source, int length, PointerByReference hstring);

		int WindowsDeleteString(Pointer hstring);

		Pointer WindowsGetStringRawBuffer(Pointer hstring, IntByReference length);
	}

	/** ole32.dll - COM initialisation and activation. */
	public interface Ole32 extends Library {
		int CoInitializeEx(Pointer reserved, int coInit);

		int CoCreateInstance(
				Pointer clsid, Pointer outer, int clsContext, Pointer iid, PointerByReference out);

		void CoTaskMemFree(Pointer memory);

		int PropVariantClear(Pointer propVariant);
	}

	private static Combase combase;
	private static Ole32 ole32;

	/**
	 * Loaded once on first use; synchronized so concurrent first callers share one binding.
	 */
	public static synchronized Combase combase() {
		if (combase == null) combase = Native.load("combase", Combase.class);
		return combase;
	}

	public static synchronized Ole32 ole32() {
		if (ole32 == null) ole32 = Native.load("ole32", Ole32.class);
		return ole32;
	}

	/**
	 * Invoke vtable slot {@code slot} on a COM interface pointer.
	 *
	 * <p>Every COM object starts with a pointer to its vtable, and every slot is one pointer wide. {@code this} is
	 * passed first, as the ABI requires.
	 */
	public static int call(Pointer self, int slot, Object... args) {
		// Slot 2 on a 64-bit JVM reads the pointer at vtable offset 16.
		Pointer vtbl = self.getPointer(0);
		Pointer fn = vtbl.getPointer((long) slot * Native.POINTER_SIZE);
		Object[] full = new Object[args.length + 1];
		full[0] = self;
		System.arraycopy(args, 0, full, 1, args.length);
		// Every binding called this way returns an HRESULT, hence invokeInt.
		return Function.getFunction(fn).invokeInt(full);
	}

	/** IUnknown::Release. Called explicitly because Java will never do it for us. */
	public static void release(Pointer iface) {
		if (iface != null) {
			try {
				// IUnknown slots are 0 QueryInterface, 1 AddRef, 2 Release.
				call(iface, 2);
			} catch (Throwable ignored) {
				// A failing Release must not take the caller down with it.
			}
		}
	}

	public static boolean ok(int hr) {
		// S_FALSE (1) and any other non-negative code count as success.
		return hr >= 0; // FAILED(hr) is (hr < 0)
	}

	/**
	 * Build a little-endian GUID block (16 bytes) from the {@code xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx} form.
	 */
	public static Memory guid(String text) {
		// Expects exactly 32 hex digits once braces and hyphens are removed.
		String h = text.replace("-", "").replace("{", "").replace("}", "");
		Memory m = new Memory(16);
		// Parsed through Long because values above 0x7fffffff overflow parseInt; the cast keeps
		// the low 32 bits. The first three fields use native byte order, which is little-endian on
		// Windows; the last 8 bytes are stored as written.
		m.setInt(0, (int) Long.parseLong(h.substring(0, 8), 16));
		m.setShort(4, (short) Integer.parseInt(h.substring(8, 12), 16));
		m.setShort(6, (short) Integer.parseInt(h.substring(12, 16), 16));
		for (int i = 0; i < 8; i++) {
			m.setByte(8 + i, (byte) Integer.parseInt(h.substring(16 + i * 2, 18 + i * 2), 16));
		}
		return m;
	}

	/** Create an HSTRING. Must be paired with {@link #takeString} or {@link Combase#WindowsDeleteString}. */
	public static Pointer hstring(String s) {
		PointerByReference out = new PointerByReference();
		// The length counts UTF-16 units, which is what String.length() returns.
		int hr = combase().WindowsCreateString(new WString(s), s.length(), out);
		if (!ok(hr)) throw new IllegalStateException("WindowsCreateString 0x" + Integer.toHexString(hr));
		return out.getValue();
	}

	/** Read an HSTRING into a Java String, then free it. */
	public static String takeString(Pointer hs) {
		// A null HSTRING is WinRT's empty string, so there is nothing to free.
		if (hs == null) return "";
		try {
			IntByReference len = new IntByReference();
			Pointer buf = combase().WindowsGetStringRawBuffer(hs, len);
			// The finally still deletes hs on these early returns.
			if (buf == null || len.getValue() == 0) return "";
			return new String(buf.getCharArray(0, len.getValue()));
		} finally {
			// hs is always freed here, so the caller must not use or delete it again.
			combase().WindowsDeleteString(hs);
		}
	}
}
