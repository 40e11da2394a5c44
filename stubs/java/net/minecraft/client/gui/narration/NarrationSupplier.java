// Stand-in for the Minecraft 1.21.1 interface net.minecraft.client.gui.narration.NarrationSupplier (only what the mod uses).
package net.minecraft.client.gui.narration;

public interface NarrationSupplier {
    void updateNarration(NarrationElementOutput output);
}
