// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.player.LocalPlayer (only what the mod and the example use).
package net.minecraft.client.player;

import net.minecraft.world.phys.Vec3;

/** The player this client controls: position, look, movement per tick, armor and absorption. */
public class LocalPlayer {
    private final Vec3 position = new Vec3(0.5, 64, 0.5);
    private final Vec3 deltaMovement = Vec3.ZERO;
    private final float yRot = 0f;
    private final float xRot = 0f;

    public LocalPlayer() {
    }

    public Vec3 position() {
        return position;
    }

    public float getEyeHeight() {
        return 1.62f;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** Movement per tick, in blocks. */
    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public int getArmorValue() {
        return 0;
    }

    public float getAbsorptionAmount() {
        return 0f;
    }
}
