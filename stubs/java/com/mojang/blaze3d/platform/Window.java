// Stand-in for the Minecraft 1.21.1 class com.mojang.blaze3d.platform.Window (only what the mod uses).
package com.mojang.blaze3d.platform;

/** The game window: 854x480 at GUI scale 2, as a fresh client opens. */
public final class Window {
    private final int width = 854;
    private final int height = 480;
    private final int guiScale = 2;

    public Window() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
