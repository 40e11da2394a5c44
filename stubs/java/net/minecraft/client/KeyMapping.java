// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.KeyMapping (only what the mod uses).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named key binding. A press routed by the game ({@link #click}) counts a click on every
 * mapping bound to that key; the mod takes them with {@link #consumeClick()}.
 */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        ALL.add(this);
    }

    /** One press of {@code key}, as the keyboard handler reports it when no screen is open. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : ALL) {
            if (m.key.equals(key)) m.clickCount++;
        }
    }

    /** True once per counted click. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Whether a key event (GLFW key code, scan code) is this mapping's key. */
    public boolean matches(int keysym, int scancode) {
        if (keysym == InputConstants.UNKNOWN.getValue()) {
            return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode;
        }
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }
}
