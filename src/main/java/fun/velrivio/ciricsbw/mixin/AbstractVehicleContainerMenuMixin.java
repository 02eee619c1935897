/*
 * Makes shift-click transfers in the vehicle container menus do nothing while the common config's
 * lockVehicleInventory option is on, by answering the quick-move call before its body runs.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.inventory.menu.AbstractVehicleContainerMenu;

import fun.velrivio.ciricsbw.Config;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractVehicleContainerMenu.class)
public abstract class AbstractVehicleContainerMenuMixin {

    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void ciricsbw$preventQuickMove(Player player, int pIndex, CallbackInfoReturnable<ItemStack> cir) {
        if (Config.COMMON.lockVehicleInventory.get()) {
            // Returning the empty stack at HEAD skips the original transfer, so no item moves.
            cir.setReturnValue(ItemStack.EMPTY);
        }
    }
}
