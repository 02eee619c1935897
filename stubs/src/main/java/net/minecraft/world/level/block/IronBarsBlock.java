// Stand-in for Minecraft's IronBarsBlock.
package net.minecraft.world.level.block;

import net.minecraft.tags.TagKey;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Minecraft's extends CrossCollisionBlock, not Block directly.
 */
public class IronBarsBlock extends Block {
    @SafeVarargs
    public IronBarsBlock(float destroySpeed, VoxelShape collisionShape, VoxelShape shape, TagKey<Block>... tags) {
        super(destroySpeed, collisionShape, shape, tags);
    }
}
