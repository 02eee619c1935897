// Stand-in for SuperbWarfare's VehicleDestroyUtils: what destroying a vehicle does. A downed
// aircraft first falls as a wreck; the others hurt their passengers, leave a turret wreck when they
// have a turret, explode after a short delay and throw the passengers out.
package com.atsuishio.superbwarfare.entity.vehicle.utils;

import com.atsuishio.superbwarfare.data.vehicle.subdata.DestroyInfo;
import com.atsuishio.superbwarfare.data.vehicle.subdata.VehicleType;
import com.atsuishio.superbwarfare.entity.vehicle.TurretWreckEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.tools.CustomExplosion;

import java.util.ArrayList;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class VehicleDestroyUtils {
    public static final int EXPLOSION_DELAY = 20;

    private VehicleDestroyUtils() {}

    public static void destroy(VehicleEntity vehicle) {
        if (vehicle.getSympatheticDetonated()) return;
        VehicleType type = vehicle.getVehicleType();
        boolean aircraft = type == VehicleType.HELICOPTER || type == VehicleType.AIRPLANE || type == VehicleType.AIRSHIP;
        if (aircraft && !vehicle.onGround()) return;
        vehicle.setSympatheticDetonated(true);
        DestroyInfo destroyInfo = vehicle.computed().getDestroyInfo();
        if (destroyInfo.getExplodePassengers()) {
            if (vehicle.getCrash() && destroyInfo.getCrashPassengers()) {
                crashPassengers(vehicle);
            } else {
                explodePassengers(vehicle);
            }
        }
        if (vehicle.getTurretControllerIndex() >= 0) {
            TurretWreckEntity turret = ModEntities.TURRET_WRECK.create(vehicle.level());
            turret.setPos(vehicle.getX(), vehicle.getY() + 1.5, vehicle.getZ());
            vehicle.level().addFreshEntity(turret);
        }
        vehicleExplosion(vehicle, destroyInfo);
        vehicle.ejectPassengers();
    }

    public static void crashPassengers(VehicleEntity vehicle) {
        hurtPassengers(vehicle, "superbwarfare:crash", vehicle.getLastTickSpeed() > 0.5 ? 1000.0F : 40.0F);
    }

    public static void explodePassengers(VehicleEntity vehicle) {
        hurtPassengers(vehicle, "superbwarfare:vehicle_explosion", vehicle.computed().getDestroyInfo().getExplosionDamage());
    }

    private static void hurtPassengers(VehicleEntity vehicle, String type, float amount) {
        for (Entity passenger : new ArrayList<>(vehicle.getPassengers())) {
            passenger.hurt(new DamageSource(type, vehicle, vehicle.getLastAttacker()), amount);
        }
    }

    public static void vehicleExplosion(VehicleEntity vehicle, DestroyInfo destroyInfo) {
        CustomExplosion.Builder explosion = new CustomExplosion.Builder(vehicle)
                .attacker(vehicle.getLastAttacker())
                .radius(destroyInfo.getExplosionRadius())
                .damage(destroyInfo.getExplosionDamage());
        if (!destroyInfo.getExplodeBlocks()) explosion.keepBlock();
        vehicle.queueExplosion(explosion, EXPLOSION_DELAY);
    }
}
