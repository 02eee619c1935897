/*
 * Tracks and expires vehicle wrecks, and can destroy a vehicle at once when damage reaches zero
 * health. At the end of each server baseTick of a wreck, the first pass registers it with
 * VehicleWreckManager and later passes check its expiry. After each onHurt, a server-side vehicle
 * with health at or below zero that isn't yet a wreck is marked as one and destroyed, provided the
 * immediate-explosion option is on.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import fun.velrivio.ciricsbw.Config;
import fun.velrivio.ciricsbw.wreck.VehicleWreckManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VehicleEntity.class)
public abstract class VehicleEntityWreckMixin {

    @Inject(method = "baseTick", at = @At("TAIL"))
    private void ciricsbw$vehicleWreckTick(CallbackInfo ci) {
        VehicleEntity vehicle = (VehicleEntity) (Object) this;
        if (vehicle.level() instanceof ServerLevel && vehicle.isWreck()) {
            if (!vehicle.getPersistentData().contains(VehicleWreckManager.TAG_WRECK_TIME)) {
                VehicleWreckManager.registerWreck(vehicle);
            } else {
                // The result is ignored, because at TAIL the base tick has already finished and
                // there is nothing left to cancel.
                VehicleWreckManager.checkAndDespawnIfExpired(vehicle);
            }
        }
    }

    /**
     * 每次载具受伤后检查血量是否已降至零，若是则立即引爆（而非等待原版 wreck 逻辑）。
     * 可通过 Config.COMMON.vehicleImmediateExplosion 开关控制。
     */
    @Inject(method = "onHurt", at = @At("TAIL"), remap = false)
    private void ciricsbw$checkFatalDamage(float pHealAmount, Entity attacker, boolean send, CallbackInfo ci) {
        VehicleEntity vehicle = (VehicleEntity) (Object) this;
        if (vehicle.level() instanceof ServerLevel
                && vehicle.getHealth() <= 0
                && !vehicle.isWreck()
                && Config.COMMON.vehicleImmediateExplosion.get()) {
            // Marking it a wreck before destroy makes any later onHurt fail the not-yet-wreck
            // check, so destroy runs only once.
            vehicle.setWreck(true);
            vehicle.destroy();
        }
    }
}
