// Stand-in for TaCZ's TimelessAPI: the loaded gun index.
package com.tacz.guns.api;

import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class TimelessAPI {
    /**
     * Holds three fixed entries here; TaCZ fills its index from the loaded gun packs.
     */
    private static final Map<ResourceLocation, CommonGunIndex> GUNS = Map.of(
            ResourceLocation.parse("tacz:rpg7"), new CommonGunIndex("rpg"),
            ResourceLocation.parse("tacz:carl_gustav"), new CommonGunIndex("rpg"),
            ResourceLocation.parse("tacz:ak47"), new CommonGunIndex("rifle"));

    private TimelessAPI() {}

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) {
        return Optional.ofNullable(GUNS.get(gunId));
    }
}
