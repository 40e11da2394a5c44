// Stand-in for the Minecraft 1.21.1 class com.mojang.blaze3d.platform.InputConstants (only what the mod uses).
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keys as the game names them: a type (keyboard key, scan code, mouse button) and a code. */
public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    /** The key for a GLFW key code, or for the scan code when the key code is unknown. */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> map = new ConcurrentHashMap<>();

        public Key getOrCreate(int value) {
            return map.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    /** One key; one instance per type and code. */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
