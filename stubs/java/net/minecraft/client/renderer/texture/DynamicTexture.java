// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.renderer.texture.DynamicTexture (only what the mod uses).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture made from pixels in memory; it keeps them, so they can be read back. */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    private int uploads;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        upload();
    }

    public void upload() {
        uploads++;
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void setPixels(NativeImage pixels) {
        if (this.pixels != null && this.pixels != pixels) this.pixels.close();
        this.pixels = pixels;
    }

    /** Stand-in only: how many times the pixels were uploaded. */
    public int uploads() {
        return uploads;
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
        super.close();
    }
}
