// Stand-in for SuperbWarfare's vehicle menu: the vehicle's slots above the player's inventory.
package com.atsuishio.superbwarfare.inventory.menu;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class AbstractVehicleContainerMenu extends AbstractContainerMenu {
    public AbstractVehicleContainerMenu(Inventory playerInventory, Container vehicle) {
        for (int i = 0; i < vehicle.getContainerSize(); i++) addSlot(new VehicleSlot(vehicle, i));
        for (int i = 0; i < playerInventory.items.size(); i++) addSlot(new Slot(playerInventory, i));
    }

    /**
     * Moves a vehicle slot's stack into the player's inventory, or a player's stack into the
     * first free vehicle slot that takes it.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot source = slots.get(index);
        ItemStack stack = source.getItem();
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack moved = stack.copy();
        if (source instanceof VehicleSlot) {
            ItemStack rest = stack.copy();
            player.getInventory().add(rest);
            source.set(rest.isEmpty() ? ItemStack.EMPTY : rest);
            return moved;
        }
        for (Slot target : slots) {
            if (target instanceof VehicleSlot && !target.hasItem() && target.mayPlace(stack)) {
                target.set(stack.copy());
                source.set(ItemStack.EMPTY);
                return moved;
            }
        }
        return ItemStack.EMPTY;
    }

    public static class VehicleSlot extends Slot {
        public VehicleSlot(Container container, int slot) {
            super(container, slot);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return container.canPlaceItem(getContainerSlot(), stack);
        }

        /**
         * Any stack may be taken out of a vehicle slot in the menu.
         */
        @Override
        public boolean mayPickup(Player player) {
            return true;
        }
    }
}
