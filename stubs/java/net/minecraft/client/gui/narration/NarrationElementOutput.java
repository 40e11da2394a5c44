// Stand-in for the Minecraft 1.21.1 interface net.minecraft.client.gui.narration.NarrationElementOutput (only what the mod uses).
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Where a widget writes what the narrator says. */
public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
