// Stand-in for the Minecraft 1.21.1 interface net.minecraft.client.gui.narration.NarratableEntry (only what the mod uses).
package net.minecraft.client.gui.narration;

/** A screen element the narrator can describe. */
public interface NarratableEntry extends NarrationSupplier {
}
