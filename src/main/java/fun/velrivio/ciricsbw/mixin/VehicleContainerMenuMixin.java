/*
 * Hooks every AbstractContainerMenu, but acts only when the inventory lock is on and the menu is
 * an AbstractVehicleContainerMenu. Clicks on a VehicleSlot and all shift-clicks are cancelled, and
 * each cancel resends the full menu state to the client. Dragging onto vehicle slots is refused,
 * and so is pick-all collection from them. Other menus and slots keep their normal behaviour.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.inventory.menu.AbstractVehicleContainerMenu;

import fun.velrivio.ciricsbw.Config;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerMenu.class)
public abstract class VehicleContainerMenuMixin {
    @Shadow public abstract void sendAllDataToRemote();
    /**
     * Shadows the menu's slot list, so slot ids can be resolved to Slot objects here.
     */
    @Shadow @Final public NonNullList<Slot> slots;

    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void ciricsbw$lockVehicleInventoryClicks(int slotId, int button, ClickType clickType, Player player,
                                        CallbackInfo ci) {
        if (!Config.COMMON.lockVehicleInventory.get()) return;
        // The mixin targets the base menu class, so this check keeps non-vehicle menus unaffected.
        if (!((Object) this instanceof AbstractVehicleContainerMenu)) return;

        // Check if the target slot is a VehicleSlot
        if (slotId >= 0 && slotId < this.slots.size()) {
            // Negative or out-of-range ids skip this lookup, so clicks that don't map to a slot
            // reach the checks below.
            Slot targetSlot = this.slots.get(slotId);
            if (targetSlot instanceof AbstractVehicleContainerMenu.VehicleSlot) {
                ci.cancel();
                // Sends the server's menu state back, so the client's own view of the cancelled
                // click is replaced.
                this.sendAllDataToRemote();
                return;
            }
        }

        // Shift-click from anywhere
        if (clickType == ClickType.QUICK_MOVE) {
            // Every shift-click in a vehicle menu is cancelled, including clicks in the player's
            // own slots. Those could otherwise move items into vehicle slots.
            ci.cancel();
            this.sendAllDataToRemote();
            return;
        }

        // Swap to vehicle slot
        if (clickType == ClickType.SWAP && slotId >= 0 && slotId < this.slots.size()) {
            Slot targetSlot = this.slots.get(slotId);
            if (targetSlot instanceof AbstractVehicleContainerMenu.VehicleSlot) {
                ci.cancel();
                this.sendAllDataToRemote();
            }
        }
    }

    @Inject(method = "canDragTo", at = @At("HEAD"), cancellable = true)
    private void ciricsbw$preventDragToVehicleSlot(Slot slot, CallbackInfoReturnable<Boolean> cir) {
        if (!Config.COMMON.lockVehicleInventory.get()) return;
        if ((Object) this instanceof AbstractVehicleContainerMenu && slot instanceof AbstractVehicleContainerMenu.VehicleSlot) {
            // Returning false keeps drag-spreading from placing items into vehicle slots.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "canTakeItemForPickAll", at = @At("HEAD"), cancellable = true)
    private void ciricsbw$preventPickAllFromVehicleSlot(ItemStack stack, Slot slot, CallbackInfoReturnable<Boolean> cir) {
        if (!Config.COMMON.lockVehicleInventory.get()) return;
        if ((Object) this instanceof AbstractVehicleContainerMenu && slot instanceof AbstractVehicleContainerMenu.VehicleSlot) {
            // Returning false keeps collect-all clicks from pulling matching items out of vehicle
            // slots.
            cir.setReturnValue(false);
        }
    }
}
