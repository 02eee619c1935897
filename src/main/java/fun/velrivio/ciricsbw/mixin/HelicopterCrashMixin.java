/*
 * Runs after each vehicle move on the server and destroys aircraft that hit something in unsafe
 * ways. With helicopterRotorCrashExplosion on, a helicopter explodes on contact if it is steeply
 * tilted or inverted. It also explodes if last tick's vertical speed exceeded 0.65 or its total
 * speed 0.85. Any wrecked helicopter, airplane or airship explodes on ground, collision or fluid
 * contact. Both paths end in ciricsbw$triggerCrashExplosion, which checks the
 * sympathetic-detonation flag so a vehicle detonates once.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.data.vehicle.subdata.DestroyInfo;
import com.atsuishio.superbwarfare.data.vehicle.subdata.VehicleType;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import fun.velrivio.ciricsbw.Config;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to detect helicopter rotor crashes and high-speed impacts.
 * A helicopter that touches something with its rotors down or at high speed explodes.
 * Wrecked aircraft (helicopters, airplanes, airships) explode on contact with ground or fluid.
 */
@Mixin(VehicleEntity.class)
public abstract class HelicopterCrashMixin {

    @Inject(method = "move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V", at = @At("TAIL"))
    private void ciricsbw$checkHelicopterCrash(MoverType movementType, Vec3 movement, CallbackInfo ci) {
        VehicleEntity vehicle = (VehicleEntity) (Object) this;

        // Client-side copies return here, so destruction and explosions happen only on the server.
        if (!(vehicle.level() instanceof ServerLevel)) {
            return;
        }

        if (Config.COMMON.helicopterRotorCrashExplosion.get() && vehicle.getVehicleType() == VehicleType.HELICOPTER && !vehicle.getSympatheticDetonated()) {
            Vec3 upVec = vehicle.getUpVec(1.0F);
            // Low upVec.y means the up axis points mostly sideways or down; roll or pitch past 50
            // counts too, e.g. roll -60 gives 60 > 50.
            boolean isRotorsDown = upVec.y < 0.25 || Math.abs(vehicle.getRoll()) > 50.0F || Math.abs(vehicle.getXRot()) > 50.0F;

            // Contact is any vanilla ground or collision flag, or the vehicle's cached OBB ground
            // test.
            boolean hasContact = vehicle.onGround() || vehicle.verticalCollision || vehicle.horizontalCollision || vehicle.checkObbOnGroundCached();

            if (isRotorsDown && hasContact) {
                ciricsbw$triggerCrashExplosion(vehicle);
                return;
            }

            // Upright helicopters explode only on hard contact, e.g. vertical speed -0.7 gives abs
            // 0.7 > 0.65.
            if (hasContact) {
                if (Math.abs(vehicle.getLastTickVerticalSpeed()) > 0.65 || vehicle.getLastTickSpeed() > 0.85) {
                    ciricsbw$triggerCrashExplosion(vehicle);
                    return;
                }
            }
        }

        // Also covers wrecks made elsewhere; here fluid contact counts, unlike the helicopter
        // checks above.
        if (vehicle.isWreck() && !vehicle.getSympatheticDetonated()) {
            VehicleType type = vehicle.getVehicleType();
            if (type == VehicleType.HELICOPTER || type == VehicleType.AIRPLANE || type == VehicleType.AIRSHIP) {
                boolean hasContact = vehicle.onGround()
                        || vehicle.verticalCollision
                        || vehicle.horizontalCollision
                        || vehicle.isInFluidType()
                        || vehicle.checkObbOnGroundCached();

                if (hasContact) {
                    ciricsbw$triggerCrashExplosion(vehicle);
                }
            }
        }
    }
    @Unique
    private void ciricsbw$triggerCrashExplosion(VehicleEntity vehicle) {
        // Makes later calls harmless once the vehicle has already detonated.
        if (vehicle.getSympatheticDetonated()) {
            return;
        }


        // Crash is set first, so getCrash is true below and crashPassengers runs whenever
        // destroyInfo allows it.
        vehicle.setCrash(true);
        vehicle.setWreck(true);
        vehicle.setHealth(0.0F);
        vehicle.destroy();

        if (!vehicle.getSympatheticDetonated()) {
            // Marked before exploding so checks on this and later ticks see the vehicle as already
            // detonated.
            vehicle.setSympatheticDetonated(true);
            DestroyInfo destroyInfo = vehicle.computed().getDestroyInfo();

            if (destroyInfo.getExplodePassengers()) {
                if (vehicle.getCrash() && destroyInfo.getCrashPassengers()) {
                    vehicle.crashPassengers();
                } else {
                    vehicle.explodePassengers();
                }
            }

            vehicle.vehicleExplosion(destroyInfo);
            vehicle.ejectPassengers();
        }
    }
}
