/*
 * On the server, the first base tick of a turret wreck with no TAG_WRECK_TIME in its persistent
 * data registers it with VehicleWreckManager. Later ticks ask the manager about expiry instead.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.TurretWreckEntity;

import fun.velrivio.ciricsbw.wreck.VehicleWreckManager;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TurretWreckEntity.class)
public abstract class TurretWreckMixin {

    @Inject(method = "baseTick", at = @At("HEAD"), cancellable = true)
    private void ciricsbw$turretWreckTick(CallbackInfo ci) {
        TurretWreckEntity turret = (TurretWreckEntity) (Object) this;
        if (turret.level() instanceof ServerLevel) {
            if (!turret.getPersistentData().contains(VehicleWreckManager.TAG_WRECK_TIME)) {
                VehicleWreckManager.registerWreck(turret);
            } else {
                if (VehicleWreckManager.checkAndDespawnIfExpired(turret)) {
                    // Whenever the manager returns true, the rest of this baseTick call is
                    // skipped.
                    ci.cancel();
                }
            }
        }
    }
}
