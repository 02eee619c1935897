package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.entity.vehicle.utils.VehicleVecUtils;
import com.atsuishio.superbwarfare.entity.vehicle.utils.VehicleWeaponUtils;

import fun.velrivio.ciricsbw.Config;
import fun.velrivio.ciricsbw.turret.TurretStabilizationManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.joml.Vector4d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a weapon is stabilized, replaces the original turret or passenger-weapon aiming with
 * aiming at its own stored world position. The original aim logic runs whenever a hook returns
 * before cancelling.
 */
@Mixin(value = VehicleEntity.class, remap = false)
public abstract class VehicleEntityTurretStabilizationMixin {
    @Shadow public abstract boolean isWreck();
    @Shadow public abstract int getTurretControllerIndex();
    @Shadow public abstract Entity getNthEntity(int i);
    @Shadow public abstract Vec3 getBarrelPosition();
    @Shadow public abstract Matrix4d getTurretTransform(float partialTick);
    @Shadow public abstract Vec3 getBarrelVector(float partialTick);
    @Shadow public abstract int getPassengerWeaponStationControllerIndex();
    @Shadow public abstract Vec3 getPassengerWeaponStationBarrelPosition();
    @Shadow public abstract Matrix4d getGunTransform(float partialTick);
    @Shadow public abstract Vec3 getPassengerWeaponStationVector(float partialTick);

    @Inject(method = "adjustTurretAngle", at = @At("HEAD"), cancellable = true, remap = false)
    private void ciricsbw$adjustTurretAngleStabilized(CallbackInfo ci) {
        if (!Config.COMMON.enableTurretStabilization.get()) return;

        VehicleEntity vehicle = (VehicleEntity) (Object) this;
        if (this.isWreck()) {
            return;
        }

        Entity controller = this.getNthEntity(this.getTurretControllerIndex());

        // With no turret controller, the vehicle's stabilization state is cleared, so a new gunner
        // starts unlocked.
        if (controller == null) {
            TurretStabilizationManager.clear(vehicle.getId());
            return;
        }

        // Logic: if not currently stabilized, check if we should auto-stabilize
        if (!TurretStabilizationManager.isStabilized(vehicle.getId())) {
            // In auto mode, an unstabilized turret not switched off by key locks onto a point 512
            // blocks along its current barrel direction, measured from the barrel's world position.
            if (!Config.COMMON.autoTurretStabilization.get() || TurretStabilizationManager.getData(vehicle.getId()) != null) {
                return; // Manual mode or switched off by key, let the original aim logic run
            }
            // Auto mode: Auto-lock to current direction
            Vec3 barrelVec = this.getBarrelVector(1.0f);
            Vec3 barrelPos = this.getBarrelPosition();
            if (barrelVec != null && barrelPos != null) {
                // The barrel position is in turret space. The turret transform at partialTick 1.0
                // converts it to world space.
                Matrix4d transform = this.getTurretTransform(1.0f);
                Vector4d worldPos = VehicleVecUtils.transformPosition(transform, barrelPos.x, barrelPos.y, barrelPos.z);
                Vec3 barrelWorld = new Vec3(worldPos.x, worldPos.y, worldPos.z);
                Vec3 defaultTarget = barrelWorld.add(barrelVec.scale(512.0));
                TurretStabilizationManager.setStabilized(vehicle.getId(), true, defaultTarget, -1);
            }
        }

        // If stabilized, override aiming
        Vec3 targetPos = TurretStabilizationManager.getTargetPos(vehicle, vehicle.getId());
        // A null target leaves aiming to the original logic for this tick.
        if (targetPos == null) {
            return;
        }

        // Transform barrel position to world space
        Vec3 barrelPos = this.getBarrelPosition();
        if (barrelPos == null) {
            return;
        }

        Matrix4d transform = this.getTurretTransform(1.0f);
        Vector4d worldPos = VehicleVecUtils.transformPosition(transform, barrelPos.x, barrelPos.y, barrelPos.z);
        Vec3 barrelWorld = new Vec3(worldPos.x, worldPos.y, worldPos.z);

        // The aim vector is recomputed every tick from the current barrel position, so the turret
        // keeps pointing at the fixed target as the hull moves.
        Vec3 aimVec = barrelWorld.vectorTo(targetPos);
        VehicleWeaponUtils.turretAutoAimFromVector(vehicle, aimVec);
        
        // Cancels only after the stabilized aim has been applied.
        ci.cancel(); // Prevent original aim logic
    }
    
    @Inject(method = "adjustWeaponControllerAngle", at = @At("HEAD"), cancellable = true, remap = false)
    private void ciricsbw$adjustWeaponControllerAngleStabilized(CallbackInfo ci) {
        if (!Config.COMMON.enableTurretStabilization.get()) return;
        
        VehicleEntity vehicle = (VehicleEntity) (Object) this;
        if (this.isWreck()) {
            return;
        }

        // The passenger station uses its own controller index, barrel position, gun transform and
        // state key. As on the turret path, a missing controller clears the state.
        int key = TurretStabilizationManager.key(vehicle, this.getPassengerWeaponStationControllerIndex());
        Entity controller = this.getNthEntity(this.getPassengerWeaponStationControllerIndex()); // Note: using the passenger station one
        if (controller == null) {
            TurretStabilizationManager.clear(key);
            return;
        }

        // Logic: if not currently stabilized, check if we should auto-stabilize
        if (!TurretStabilizationManager.isStabilized(key)) {
            if (!Config.COMMON.autoTurretStabilization.get() || TurretStabilizationManager.getData(key) != null) {
                return; // Manual mode or switched off by key, let the original aim logic run
            }
            // Auto mode: Auto-lock to current direction
            Vec3 barrelVec = this.getPassengerWeaponStationVector(1.0f);
            Vec3 barrelPos = this.getPassengerWeaponStationBarrelPosition();
            if (barrelVec != null && barrelPos != null) {
                Matrix4d transform = this.getGunTransform(1.0f);
                Vector4d worldPos = VehicleVecUtils.transformPosition(transform, barrelPos.x, barrelPos.y, barrelPos.z);
                Vec3 barrelWorld = new Vec3(worldPos.x, worldPos.y, worldPos.z);
                Vec3 defaultTarget = barrelWorld.add(barrelVec.scale(512.0));
                TurretStabilizationManager.setStabilized(key, true, defaultTarget, -1);
            }
        }

        Vec3 targetPos = TurretStabilizationManager.getTargetPos(vehicle, key);
        if (targetPos == null) {
            return;
        }

        // Transform barrel position to world space
        Vec3 barrelPos = this.getPassengerWeaponStationBarrelPosition();
        if (barrelPos == null) {
            return;
        }

        Matrix4d transform = this.getGunTransform(1.0f);
        Vector4d worldPos = VehicleVecUtils.transformPosition(transform, barrelPos.x, barrelPos.y, barrelPos.z);
        Vec3 barrelWorld = new Vec3(worldPos.x, worldPos.y, worldPos.z);

        Vec3 aimVec = barrelWorld.vectorTo(targetPos);
        VehicleWeaponUtils.passengerWeaponAutoAimFormVector(vehicle, aimVec);
        ci.cancel();
    }
}
