/*
 * Lets three common config switches lock down a vehicle's inventory by hooking VehicleEntity. The
 * switches block item insertion and extraction, block opening the container screens, and stop the
 * contents from dropping when the vehicle is removed. Each hook reads its config value on every
 * call, so toggling the config takes effect without reloading entities. When a switch is off, the
 * hook leaves the original method to run normally.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import fun.velrivio.ciricsbw.Config;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 锁定载具物品栏。
 *
 * <ul>
 *   <li>{@code canPlaceItem}：lockVehicleInventory 开启时阻止放入物品。</li>
 *   <li>{@code canTakeItem}：lockVehicleInventory 开启时阻止取出物品。</li>
 *   <li>{@code openMenu} / {@code openCustomInventoryScreen}：disableVehicleContainerMenu 开启时阻止打开物品栏界面。</li>
 *   <li>{@code remove}：preventVehicleInventoryDrop 开启时阻止掉落物品栏内容。</li>
 * </ul>
 */
@Mixin(value = VehicleEntity.class)
public abstract class VehicleInventoryLockMixin {

    /**
     * 阻止物品放入载具物品栏。
     */
    @Inject(method = "canPlaceItem", at = @At("HEAD"), cancellable = true)
    private void ciricsbw$preventCanPlaceItem(int index, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // Returning false at HEAD skips the original check entirely, so no slot accepts any item
        // while the lock is on.
        if (Config.COMMON.lockVehicleInventory.get()) {
            cir.setReturnValue(false);
        }
    }

    /**
     * 阻止从载具物品栏取出物品。
     */
    @Inject(method = "canTakeItem", at = @At("HEAD"), cancellable = true)
    private void ciricsbw$preventCanTakeItem(int index, CallbackInfoReturnable<Boolean> cir) {
        // This uses the same lock flag as placement, so turning it on blocks insertion and
        // extraction together.
        if (Config.COMMON.lockVehicleInventory.get()) {
            cir.setReturnValue(false);
        }
    }

    /**
     * 阻止打开载具容器菜单。
     */
    @Inject(method = "openMenu", at = @At("HEAD"), cancellable = true)
    private void ciricsbw$preventOpenMenu(Player player, CallbackInfo ci) {
        // Cancelling at HEAD means the menu is never opened for the player, whatever the original
        // method would check.
        if (Config.COMMON.disableVehicleContainerMenu.get()) {
            ci.cancel();
        }
    }

    /**
     * 阻止打开自定义物品栏界面。
     */
    @Inject(method = "openCustomInventoryScreen", at = @At("HEAD"), cancellable = true)
    private void ciricsbw$preventOpenCustomInventoryScreen(Player player, CallbackInfo ci) {
        // Both screen entry points share the same switch, so neither route can be used to reach
        // the inventory while it is set.
        if (Config.COMMON.disableVehicleContainerMenu.get()) {
            ci.cancel();
        }
    }

    /**
     * 拦截 remove() 中的 spawnAtLocation 调用，阻止载具移除时掉落物品栏内容。
     */
    @Redirect(
        method = "remove",
        at = @At(
            value = "INVOKE",
            target = "Lcom/atsuishio/superbwarfare/entity/vehicle/base/VehicleEntity;spawnAtLocation(Lnet/minecraft/world/item/ItemStack;F)Lnet/minecraft/world/entity/item/ItemEntity;"
        )
    )
    private ItemEntity ciricsbw$preventInventoryDropOnDeath(VehicleEntity instance, ItemStack stack, float offsetY) {
        // Every spawnAtLocation(ItemStack, float) call inside remove() goes through this method,
        // so with the switch on, none of those stacks become item entities.
        if (Config.COMMON.preventVehicleInventoryDrop.get()) {
            // 不生成掉落物
            return null;
        }
        // With the switch off, the original call is made with the same stack and offset, and its
        // result is returned unchanged.
        return instance.spawnAtLocation(stack, offsetY);
    }
}
