// Stand-in for the Minecraft 1.21.1 class com.mojang.blaze3d.systems.RenderSystem (only what the mod uses).
package com.mojang.blaze3d.systems;

/** Render state. Nothing is drawn; the blend flag and the shader colour are kept for reading. */
public final class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static boolean blend;

    private RenderSystem() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    /** Stand-in only: whether blending is on. */
    public static boolean blendEnabled() {
        return blend;
    }
}
