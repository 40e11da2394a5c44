// Stand-in for the Minecraft 1.21.1 class com.mojang.blaze3d.systems.RenderSystem (only what the mod uses).
package com.mojang.blaze3d.systems;

/** Render state. Nothing is drawn, so nothing is kept. */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }
}
