// Stand-in for SuperbWarfare's items.
package com.atsuishio.superbwarfare.init;

import com.atsuishio.superbwarfare.item.HandGrenade;
import com.atsuishio.superbwarfare.item.RgoGrenade;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import com.atsuishio.superbwarfare.item.projectile.M18SmokeGrenadeItem;
import com.atsuishio.superbwarfare.item.projectile.MediumRocketItem;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class ModItems {
    public static final Supplier<Item> MONITOR = register("monitor", new Item(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> RPG = register("rpg", new GunItem(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> JAVELIN = register("javelin", new GunItem(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> IGLA_9K38 = register("igla_9k38", new GunItem(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> AK_47 = register("ak_47", new GunItem(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> HAND_GRENADE = register("hand_grenade", new HandGrenade(new Item.Properties()));
    public static final Supplier<Item> RGO_GRENADE = register("rgo_grenade", new RgoGrenade(new Item.Properties()));
    public static final Supplier<Item> M18_SMOKE_GRENADE = register("m18_smoke_grenade", new M18SmokeGrenadeItem(new Item.Properties()));
    public static final Supplier<Item> MORTAR_SHELL = register("mortar_shell", new Item(new Item.Properties()));
    public static final Supplier<Item> C4_BOMB = register("c4_bomb", new Item(new Item.Properties()));
    public static final Supplier<Item> MEDIUM_ROCKET = register("medium_rocket", new MediumRocketItem(new Item.Properties()));
    public static final Supplier<Item> RPG_ROCKET_STANDARD = register("rpg_rocket_standard", new Item(new Item.Properties()));
    public static final Supplier<Item> TM_62 = register("tm_62", new Item(new Item.Properties()));
    public static final Supplier<Item> PTKM_1R = register("ptkm_1r", new Item(new Item.Properties()));
    public static final Supplier<Item> CONTAINER = register("container", new Item(new Item.Properties().stacksTo(1)));

    private ModItems() {}

    private static Supplier<Item> register(String name, Item item) {
        // The item is registered as soon as the class loads, and the supplier hands back that same
        // instance. The mod registers its items through a NeoForge DeferredRegister instead.
        Registry.register(BuiltInRegistries.ITEM, "superbwarfare:" + name, item);
        return () -> item;
    }
}
