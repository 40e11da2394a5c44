// Stand-in for the Minecraft 1.21.1 interface com.mojang.math.Axis.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: rotation(radians) gives the quaternion turning about it. */
@FunctionalInterface
public interface Axis {
    Axis XN = r -> new Quaternionf().rotationX(-r);
    Axis XP = r -> new Quaternionf().rotationX(r);
    Axis YN = r -> new Quaternionf().rotationY(-r);
    Axis YP = r -> new Quaternionf().rotationY(r);
    Axis ZN = r -> new Quaternionf().rotationZ(-r);
    Axis ZP = r -> new Quaternionf().rotationZ(r);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation(degrees * ((float) Math.PI / 180f));
    }
}
