// Stand-in for the Minecraft 1.21.1 interface net.minecraft.client.renderer.MultiBufferSource (only what the mod uses).
package net.minecraft.client.renderer;

/** Where batched geometry goes. Nothing is drawn: text is recorded by the stand-in Font. */
public interface MultiBufferSource {
    /** The immediate buffer source; endBatch flushes what was batched. */
    class BufferSource implements MultiBufferSource {
        private int batches;

        public BufferSource() {
        }

        public void endBatch() {
            batches++;
        }

        /** Stand-in only: how many times endBatch ran. */
        public int batches() {
            return batches;
        }
    }
}
