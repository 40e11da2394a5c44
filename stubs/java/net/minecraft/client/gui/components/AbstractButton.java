// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.gui.components.AbstractButton (only what the mod uses).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A widget pressed by a left click, or by Enter or Space while it has the focus.
 */
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            playDownSound(Minecraft.getInstance().getSoundManager());
            onPress();
            return true;
        }
        return false;
    }

    /** The game draws the button sprite and its centred message; the stand-in records the message. */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int color = active ? 0xFFFFFF : 0xA0A0A0;
        guiGraphics.drawString(font, getMessage(), getX() + (width - font.width(getMessage())) / 2,
                getY() + (height - 8) / 2, color | Math.round(alpha * 255) << 24, true);
    }
}
