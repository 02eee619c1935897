// Stand-in for Minecraft's BlockState: a block placed in a level.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.isTagged(tag);
    }

    public float getDestroySpeed(Level level, BlockPos pos) {
        return block.destroySpeed();
    }

    /**
     * This and getShape ignore the level and position, while Minecraft lets the block compute its
     * shapes from them.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return block.collisionShape();
    }

    public VoxelShape getShape(Level level, BlockPos pos) {
        return block.shape();
    }
}
