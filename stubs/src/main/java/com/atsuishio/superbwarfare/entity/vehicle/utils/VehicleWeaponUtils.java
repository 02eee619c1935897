// Stand-in for SuperbWarfare's VehicleWeaponUtils: turns a turret or weapon station along a vector.
package com.atsuishio.superbwarfare.entity.vehicle.utils;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class VehicleWeaponUtils {
    private VehicleWeaponUtils() {}

    public static void turretAutoAimFromVector(VehicleEntity vehicle, Vec3 vector) {
        vehicle.turretYRot = Mth.wrapDegrees(yaw(vector) - vehicle.getYRot());
        vehicle.turretXRot = pitch(vector);
    }

    public static void passengerWeaponAutoAimFormVector(VehicleEntity vehicle, Vec3 vector) {
        vehicle.gunYRot = Mth.wrapDegrees(yaw(vector) - vehicle.getYRot());
        vehicle.gunXRot = pitch(vector);
    }

    private static float yaw(Vec3 v) {
        return (float) Math.toDegrees(Math.atan2(-v.x, v.z));
    }

    private static float pitch(Vec3 v) {
        return (float) -Math.toDegrees(Math.atan2(v.y, Math.sqrt(v.x * v.x + v.z * v.z)));
    }
}
