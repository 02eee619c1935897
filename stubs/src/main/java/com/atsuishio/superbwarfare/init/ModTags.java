// Stand-in for SuperbWarfare's tags.
package com.atsuishio.superbwarfare.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class ModTags {
    private ModTags() {}

    public static final class EntityTypes {
        public static final TagKey<EntityType<?>> DECOY = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("superbwarfare", "decoy"));

        private EntityTypes() {}
    }
}
