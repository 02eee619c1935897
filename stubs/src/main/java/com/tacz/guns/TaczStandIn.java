// Stand-in for the TaCZ mod itself: registers its gun item and its server config.
package com.tacz.guns;

import com.tacz.guns.item.ModernKineticGunItem;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

@Mod("tacz")
public class TaczStandIn {
    public static final Item MODERN_KINETIC_GUN = Registry.register(BuiltInRegistries.ITEM, "tacz:modern_kinetic_gun", new ModernKineticGunItem(new Item.Properties().stacksTo(1)));
    public static final ModConfigSpec.DoubleValue DAMAGE_BASE_MULTIPLIER;
    private static final ModConfigSpec SERVER_SPEC;

    static {
        Pair<ModConfigSpec.DoubleValue, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(builder -> {
            builder.push("misc");
            ModConfigSpec.DoubleValue value = builder.comment("Multiplier for all gun damage.").defineInRange("damage_base_multiplier", 1.0, 0.0, 100.0);
            builder.pop();
            return value;
        });
        DAMAGE_BASE_MULTIPLIER = pair.getLeft();
        SERVER_SPEC = pair.getRight();
    }

    public TaczStandIn(ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, SERVER_SPEC, "tacz-server.toml");
    }
}
