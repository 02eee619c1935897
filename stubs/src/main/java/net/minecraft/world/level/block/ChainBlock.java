// Stand-in for Minecraft's ChainBlock.
package net.minecraft.world.level.block;

import net.minecraft.tags.TagKey;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Minecraft's extends RotatedPillarBlock, not Block directly.
 */
public class ChainBlock extends Block {
    @SafeVarargs
    public ChainBlock(float destroySpeed, VoxelShape collisionShape, VoxelShape shape, TagKey<Block>... tags) {
        super(destroySpeed, collisionShape, shape, tags);
    }
}
