// Stand-in for Minecraft's Items: the vanilla items the host and the code use.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {
    public static final Item AIR = register("minecraft:air", new Item(new Item.Properties()));
    /**
     * BOW, SPLASH_POTION and BUNDLE are built from parent classes here, unlike the game's BowItem,
     * SplashPotionItem and BundleItem.
     */
    public static final Item BOW = register("minecraft:bow", new ProjectileWeaponItem(new Item.Properties().stacksTo(1)));
    public static final Item TRIDENT = register("minecraft:trident", new TridentItem(new Item.Properties().stacksTo(1)));
    public static final Item POTION = register("minecraft:potion", new PotionItem(new Item.Properties().stacksTo(1)));
    public static final Item SPLASH_POTION = register("minecraft:splash_potion", new ThrowablePotionItem(new Item.Properties().stacksTo(1)));
    public static final Item BUNDLE = register("minecraft:bundle", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_INGOT = register("minecraft:iron_ingot", new Item(new Item.Properties()));
    public static final Item STICK = register("minecraft:stick", new Item(new Item.Properties()));
    public static final Item OAK_FENCE = register("minecraft:oak_fence", new Item(new Item.Properties()));
    public static final Item LANTERN = register("minecraft:lantern", new Item(new Item.Properties()));

    private Items() {}

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }
}
