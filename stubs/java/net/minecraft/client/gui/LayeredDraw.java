// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.gui.LayeredDraw (only its Layer).
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** The HUD as a stack of layers drawn bottom to top. */
public class LayeredDraw {
    /** One HUD layer. */
    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
