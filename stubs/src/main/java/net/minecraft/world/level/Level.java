// Stand-in for Minecraft's Level: the entities and block states of one dimension, with ray casts,
// entity searches and sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /**
     * Every sound played in this level, in order.
     */
    public final List<SoundEvent> playedSounds = new ArrayList<>();

    protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    /**
     * Ticks each entity that rides nothing, and after it the entities riding it.
     */
    public void tick() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved() && entity.getVehicle() == null) tickWithPassengers(entity);
        }
    }

    private static void tickWithPassengers(Entity entity) {
        entity.tick();
        for (Entity passenger : new ArrayList<>(entity.getPassengers())) tickWithPassengers(passenger);
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        // Always adds and returns true; an entity with the same id is replaced, and there is no
        // duplicate UUID check as on the game's server.
        entities.put(entity.getId(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities.values()) {
            if (entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            T cast = test.tryCast(entity);
            if (cast != null && entity.getBoundingBox().intersects(box) && filter.test(cast)) found.add(cast);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return getEntities(EntityTypeTest.forClass(type), box, filter);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Only stores the state, with no neighbour updates or client sync, unlike the game.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.immutable(), state);
        }
        return true;
    }

    /**
     * Removes the block, dropping its item when asked and when there is one.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) {
            // Drops the item sharing the block's id instead of rolling the block's loot table, and
            // shows no break particles or sound.
            ItemStack drop = new ItemStack(BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
            if (!drop.isEmpty()) addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
        }
        return setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * The colliding boxes of the blocks that overlap the box.
     */
    public List<AABB> getBlockCollisions(AABB box) {
        List<AABB> found = new ArrayList<>();
        blocks.forEach((pos, state) -> {
            VoxelShape shape = state.getCollisionShape(this, pos);
            if (!shape.isEmpty()) {
                AABB placed = shape.bounds().move(pos.getX(), pos.getY(), pos.getZ());
                if (placed.intersects(box)) found.add(placed);
            }
        });
        return found;
    }

    public BlockHitResult clip(ClipContext context) {
        BlockHitResult nearest = new BlockHitResult(context.getTo(), BlockPos.containing(context.getTo()), true);
        double best = Double.MAX_VALUE;
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos pos = entry.getKey();
            VoxelShape shape = entry.getValue().getCollisionShape(this, pos);
            if (shape.isEmpty()) continue;
            // Tests each block's whole shape bounds rather than its exact parts, and ignores the
            // fluid and entity settings.
            Optional<Vec3> hit = shape.bounds().move(pos.getX(), pos.getY(), pos.getZ()).clip(context.getFrom(), context.getTo());
            if (hit.isPresent() && hit.get().distanceToSqr(context.getFrom()) < best) {
                best = hit.get().distanceToSqr(context.getFrom());
                nearest = new BlockHitResult(hit.get(), pos, false);
            }
        }
        return nearest;
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only records the sound; nothing is sent to players.
        playedSounds.add(sound);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound);
    }
}
