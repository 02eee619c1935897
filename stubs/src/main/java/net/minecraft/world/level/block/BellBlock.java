// Stand-in for Minecraft's BellBlock.
package net.minecraft.world.level.block;

import net.minecraft.tags.TagKey;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Minecraft's extends BaseEntityBlock, not Block.
 */
public class BellBlock extends Block {
    @SafeVarargs
    public BellBlock(float destroySpeed, VoxelShape collisionShape, VoxelShape shape, TagKey<Block>... tags) {
        super(destroySpeed, collisionShape, shape, tags);
    }
}
