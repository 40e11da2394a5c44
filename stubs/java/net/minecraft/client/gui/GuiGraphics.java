// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.gui.GuiGraphics (only what the mod uses).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import stubs.Drawn;

/**
 * It draws nothing: text, fills and blitted textures are recorded in {@link Drawn}, positions
 * transformed by the current pose.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    /** Clipping has no effect on the record. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        record(minX, minY, maxX, maxY, color);
    }

    /** Recorded as a fill in its top colour. */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        record(x1, y1, x2, y2, colorFrom);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        return text(text, font.width(text), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return text(Font.plain(text), font.width(text), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getVisualOrderText(), x, y, color, dropShadow);
    }

    /**
     * This stub records only the texture location and ignores the position, size and UV arguments,
     * whereas Minecraft draws the textured quad.
     */
    public void blit(ResourceLocation atlasLocation, int x, int y, int width, int height, float uOffset,
                     float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        Drawn.BLITS.add(atlasLocation);
    }

    private int text(String s, int width, int x, int y, int color, boolean dropShadow) {
        Vector3f p = at(x, y);
        Drawn.TEXTS.add(new Drawn.Text(s, p.x, p.y, color, "gui"));
        return x + width + (dropShadow ? 1 : 0);
    }

    private void record(int x0, int y0, int x1, int y1, int color) {
        Vector3f a = at(x0, y0), b = at(x1, y1);
        Drawn.FILLS.add(new Drawn.Fill(Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y)), color));
    }

    private Vector3f at(float x, float y) {
        Matrix4f m = pose.last().pose();
        return m.transformPosition(new Vector3f(x, y, 0));
    }
}
