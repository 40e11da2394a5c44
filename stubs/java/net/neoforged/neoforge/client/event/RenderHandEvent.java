// Stand-in for the NeoForge 21.1 event net.neoforged.neoforge.client.event.RenderHandEvent (only what the mod uses).
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on the game bus before the first-person hand is drawn; cancelling hides it. */
public class RenderHandEvent extends Event implements ICancellableEvent {
    private final PoseStack poseStack;
    private final float partialTick;

    /** Stand-in constructor: the real one also takes the hand, light, angles and the held item. */
    public RenderHandEvent(PoseStack poseStack, MultiBufferSource multiBufferSource, float partialTick) {
        this.poseStack = poseStack;
        this.partialTick = partialTick;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public float getPartialTick() {
        return partialTick;
    }
}
