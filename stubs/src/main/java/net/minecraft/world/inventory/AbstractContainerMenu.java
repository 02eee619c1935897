// Stand-in for Minecraft's AbstractContainerMenu: slots, the carried stack and the click rules.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private ItemStack carried = ItemStack.EMPTY;
    /**
     * How often the whole menu was sent to the client again.
     */
    public int remoteSyncs;

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public void sendAllDataToRemote() {
        // Only counts the call; no data is sent anywhere.
        remoteSyncs++;
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /**
     * Covers only part of the game's rules: PICKUP ignores the button, so a right click takes the
     * whole stack rather than half, a click outside the slots drops nothing, and QUICK_MOVE calls
     * quickMoveStack once rather than repeating.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        boolean inRange = slotId >= 0 && slotId < slots.size();
        if (clickType == ClickType.PICKUP && inRange) {
            Slot slot = slots.get(slotId);
            ItemStack inSlot = slot.getItem();
            if (carried.isEmpty()) {
                if (!inSlot.isEmpty() && slot.mayPickup(player)) setCarried(slot.remove(inSlot.getCount()));
            } else if (slot.mayPlace(carried)) {
                if (inSlot.isEmpty()) {
                    slot.set(carried);
                    setCarried(ItemStack.EMPTY);
                } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int moved = Math.min(carried.getCount(), inSlot.getMaxStackSize() - inSlot.getCount());
                    inSlot.grow(moved);
                    carried.shrink(moved);
                } else if (slot.mayPickup(player)) {
                    slot.set(carried);
                    setCarried(inSlot);
                }
            }
        } else if (clickType == ClickType.QUICK_MOVE && inRange && slots.get(slotId).mayPickup(player)) {
            quickMoveStack(player, slotId);
        } else if (clickType == ClickType.SWAP && inRange) {
            Slot slot = slots.get(slotId);
            ItemStack hotbar = player.getInventory().items.get(button);
            ItemStack inSlot = slot.getItem();
            if ((!inSlot.isEmpty() && !slot.mayPickup(player)) || (!hotbar.isEmpty() && !slot.mayPlace(hotbar))) return;
            player.getInventory().items.set(button, inSlot);
            slot.set(hotbar);
        } else if (clickType == ClickType.PICKUP_ALL && !carried.isEmpty()) {
            for (Slot slot : slots) {
                ItemStack inSlot = slot.getItem();
                if (ItemStack.isSameItemSameComponents(inSlot, carried) && canTakeItemForPickAll(carried, slot) && slot.mayPickup(player)) {
                    int moved = Math.min(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount());
                    carried.grow(moved);
                    inSlot.shrink(moved);
                }
            }
        }
    }
}
