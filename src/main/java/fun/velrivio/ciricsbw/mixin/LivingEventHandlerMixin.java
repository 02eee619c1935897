/*
 * Cancels two SuperbWarfare event handlers, onPickup and vehicleCollectDrops, at their head when
 * preventVehicleItemPickup is on, so their bodies do not run; with the option off both run
 * unchanged.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.event.LivingEventHandler;

import fun.velrivio.ciricsbw.Config;

import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LivingEventHandler.class, remap = false)
public class LivingEventHandlerMixin {

    @Inject(
            method = "onPickup",
            at = @At("HEAD"),
            cancellable = true
    )
    private void ciricsbw$preventVehicleItemPickup(ItemEntityPickupEvent.Pre event, CallbackInfo ci) {
        // The setting is read on each event, so both hooks follow its current value.
        if (Config.COMMON.preventVehicleItemPickup.get()) {
            ci.cancel();
        }
    }

    @Inject(
            method = "vehicleCollectDrops",
            at = @At("HEAD"),
            cancellable = true
    )
    private void ciricsbw$preventVehicleCollectDrops(LivingDropsEvent event, CallbackInfo ci) {
        if (Config.COMMON.preventVehicleItemPickup.get()) {
            ci.cancel();
        }
    }
}
