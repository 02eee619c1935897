// Stand-in for Minecraft's Container: numbered item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /**
     * This default splits the stack in the slot, where Minecraft's Container leaves removeItem
     * abstract.
     */
    default ItemStack removeItem(int slot, int amount) {
        return getItem(slot).split(amount);
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }
}
