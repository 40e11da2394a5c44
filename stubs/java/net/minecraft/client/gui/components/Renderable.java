// Stand-in for the Minecraft 1.21.1 interface net.minecraft.client.gui.components.Renderable (only what the mod uses).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/** Something a screen draws each frame. */
public interface Renderable {
    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}
