// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.renderer.texture.AbstractTexture.
package net.minecraft.client.renderer.texture;

/** A texture the texture manager can hold. */
public abstract class AbstractTexture implements AutoCloseable {
    public void releaseId() {
    }

    @Override
    public void close() {
        releaseId();
    }
}
