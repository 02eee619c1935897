// Stand-in for Minecraft's BundleContents component: the stacks inside a bundle.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Keeps no weight, unlike Minecraft's bundle contents.
 */
public final class BundleContents {
    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) {
        this.items = List.copyOf(items);
    }

    public Iterable<ItemStack> itemsCopy() {
        List<ItemStack> copy = new ArrayList<>();
        items.forEach(stack -> copy.add(stack.copy()));
        return copy;
    }
}
