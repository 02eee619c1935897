/*
 * Blocks picking items up from the vehicle container menu's slot class while lockVehicleInventory
 * is on. It mirrors the canTakeItem lock on the entity, so the menu slots cannot be emptied
 * either.
 */
package fun.velrivio.ciricsbw.mixin;

import fun.velrivio.ciricsbw.Config;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 拦截 VehicleSlot 的 mayPickup 逻辑，lockVehicleInventory 开启时禁止从槽位拿起物品。
 */
@Mixin(targets = "com.atsuishio.superbwarfare.inventory.menu.AbstractVehicleContainerMenu$VehicleSlot")
public abstract class VehicleSlotMixin {

    /**
     * The target is the nested slot class named by string, which is why the mixin uses targets
     * rather than a class literal; the result is false whenever the lock is set, and untouched
     * otherwise.
     */
    @Inject(
            method = "mayPickup",
            at = @At("HEAD"),
            cancellable = true
    )
    private void ciricsbw$preventMayPickup(Player playerIn, CallbackInfoReturnable<Boolean> cir) {
        if (Config.COMMON.lockVehicleInventory.get()) {
            cir.setReturnValue(false);
        }
    }
}
