// Stand-in for Minecraft's EntityType: a factory with the entity's size and tags.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("minecraft:player", null, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> ITEM = register("minecraft:item", null, 0.25F, 0.25F);
    public static final EntityType<LivingEntity> PIG = register("minecraft:pig", LivingEntity::new, 0.9F, 0.9F);

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width;
    private final float height;
    private final Set<TagKey<EntityType<?>>> tags;

    @SafeVarargs
    public EntityType(BiFunction<EntityType<T>, Level, T> factory, float width, float height, TagKey<EntityType<?>>... tags) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.tags = Set.of(tags);
    }

    @SafeVarargs
    public static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory, float width, float height, TagKey<EntityType<?>>... tags) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, new EntityType<>(factory, width, height, tags));
    }

    /**
     * PLAYER and ITEM have no factory here, so this throws for them; Minecraft makes item entities
     * and gives null for players.
     */
    public T create(Level level) {
        return factory.apply(this, level);
    }

    /**
     * Tags are fixed at construction here, not read from tag data.
     */
    public boolean is(TagKey<EntityType<?>> tag) {
        return tags.contains(tag);
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }
}
