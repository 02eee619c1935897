// Stand-in for Minecraft's Block: hardness, collision and outline shapes, and tags.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    final float destroySpeed;
    final VoxelShape collisionShape;
    final VoxelShape shape;
    final Set<TagKey<Block>> tags;
    /**
     * defaultBlockState always returns this one state, which has no properties, while Minecraft's
     * Block derives its states from its property definitions.
     */
    private final BlockState defaultState = new BlockState(this);

    @SafeVarargs
    public Block(float destroySpeed, VoxelShape collisionShape, VoxelShape shape, TagKey<Block>... tags) {
        this.destroySpeed = destroySpeed;
        this.collisionShape = collisionShape;
        this.shape = shape;
        this.tags = Set.of(tags);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public float destroySpeed() {
        return destroySpeed;
    }

    public VoxelShape collisionShape() {
        return collisionShape;
    }

    public VoxelShape shape() {
        return shape;
    }

    public boolean isTagged(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
