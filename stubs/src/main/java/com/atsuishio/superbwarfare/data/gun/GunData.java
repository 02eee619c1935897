// Stand-in for SuperbWarfare's GunData: a gun stack with its definition, cached per stack.
package com.atsuishio.superbwarfare.data.gun;

import com.atsuishio.superbwarfare.data.DataLoader;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.ExecutionException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public class GunData {
    public static final Cache<ItemStack, GunData> DATA_CACHE = CacheBuilder.newBuilder().weakKeys().build();
    public final ItemStack stack;
    public final DefaultGunData data;

    private GunData(ItemStack stack) {
        this.stack = stack;
        Object data = DataLoader.INSTANCE.getLOADED_DATA().get("sbw/guns").getDataMap().get(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        this.data = data instanceof DefaultGunData gun ? gun : new DefaultGunData();
    }

    public static GunData from(ItemStack stack) {
        try {
            return DATA_CACHE.get(stack, () -> new GunData(stack));
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
