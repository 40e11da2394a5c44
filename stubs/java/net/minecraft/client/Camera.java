// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.Camera (only what the mod uses).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** Where the view is and where it looks. The game places it each frame. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();

    public Camera() {
        setRotation(0f, 0f);
    }

    protected void setPosition(Vec3 pos) {
        this.position = pos;
    }

    /** Yaw and pitch in degrees; the rotation turns a text quad to face the viewer. */
    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180f), -xRot * ((float) Math.PI / 180f), 0f);
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
