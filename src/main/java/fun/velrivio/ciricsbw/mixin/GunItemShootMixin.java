/*
 * Blocks gun firing for players who ride something or who carry the playerrevive:bleeding flag in
 * their persistent data, each check under its own common config option. The same two checks run at
 * the head of canShoot and of three shoot overloads, so a shot is refused whichever entry point is
 * used. Shooters that are not players pass through untouched.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.ShootParameters;
import com.atsuishio.superbwarfare.item.gun.GunItem;

import fun.velrivio.ciricsbw.Config;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GunItem.class)
public abstract class GunItemShootMixin {

    @Inject(method = "canShoot(Lcom/atsuishio/superbwarfare/data/gun/GunData;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void ciricsbw$blockCanShoot(GunData data, Entity shooter, CallbackInfoReturnable<Boolean> cir) {
        // canShoot answers false instead of running its own checks. The vehicle test comes first
        // and returns early, so the value is set only once.
        if (shooter instanceof Player player) {
            if (Config.COMMON.preventVehiclePassengerShooting.get() && player.getVehicle() != null) {
                cir.setReturnValue(false);
                return;
            }

            // A missing bleeding key reads as false, so the player may shoot.
            if (Config.COMMON.bleedingShootingSbw.get() && player.getPersistentData().getBoolean("playerrevive:bleeding")) {
                cir.setReturnValue(false);
            }
        }
    }

    @Inject(method = "shoot(Lcom/atsuishio/superbwarfare/data/gun/ShootParameters;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void ciricsbw$blockShootParams(ShootParameters parameters, CallbackInfo ci) {
        // Here the shooter is taken from the parameters' ammoSupplier, and null parameters are
        // passed through to the original method.
        if (parameters != null && parameters.ammoSupplier instanceof Player player) {
            if (Config.COMMON.preventVehiclePassengerShooting.get() && player.getVehicle() != null) {
                ci.cancel();
                return;
            }

            if (Config.COMMON.bleedingShootingSbw.get() && player.getPersistentData().getBoolean("playerrevive:bleeding")) {
                ci.cancel();
            }
        }
    }

    @Inject(method = "shoot(Lcom/atsuishio/superbwarfare/data/gun/GunData;Lnet/minecraft/world/entity/Entity;DZLjava/util/UUID;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void ciricsbw$blockShoot(GunData data, Entity shooter, double speed, boolean isMainHand, UUID barrelId, CallbackInfo ci) {
        // Same two checks for the overload that takes a barrel UUID; cancelling at HEAD skips the
        // whole shot.
        if (shooter instanceof Player player) {
            if (Config.COMMON.preventVehiclePassengerShooting.get() && player.getVehicle() != null) {
                ci.cancel();
                return;
            }

            if (Config.COMMON.bleedingShootingSbw.get() && player.getPersistentData().getBoolean("playerrevive:bleeding")) {
                ci.cancel();
            }
        }
    }

    @Inject(method = "shoot(Lcom/atsuishio/superbwarfare/data/gun/GunData;Lnet/minecraft/world/entity/Entity;DZLjava/util/UUID;Lnet/minecraft/world/phys/Vec3;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void ciricsbw$blockShootAtTarget(GunData data, Entity shooter, double speed, boolean isMainHand, UUID barrelId, Vec3 targetPos, CallbackInfo ci) {
        // Same two checks for the overload that also takes a target position.
        if (shooter instanceof Player player) {
            if (Config.COMMON.preventVehiclePassengerShooting.get() && player.getVehicle() != null) {
                ci.cancel();
                return;
            }

            if (Config.COMMON.bleedingShootingSbw.get() && player.getPersistentData().getBoolean("playerrevive:bleeding")) {
                ci.cancel();
            }
        }
    }
}
