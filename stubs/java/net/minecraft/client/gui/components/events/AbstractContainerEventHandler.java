// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.gui.components.events.AbstractContainerEventHandler (only what the mod uses).
package net.minecraft.client.gui.components.events;

/**
 * Keeps the focused child and the dragging flag. Moving the focus tells the old child it lost
 * it and the new one it has it.
 */
public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private GuiEventListener focused;
    private boolean isDragging;

    @Override
    public final boolean isDragging() {
        return isDragging;
    }

    @Override
    public final void setDragging(boolean dragging) {
        this.isDragging = dragging;
    }

    @Override
    public GuiEventListener getFocused() {
        return focused;
    }

    @Override
    public void setFocused(GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }
}
