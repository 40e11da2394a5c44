// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.renderer.RenderBuffers (only what the mod uses).
package net.minecraft.client.renderer;

/** The client's shared buffers. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public RenderBuffers() {
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
