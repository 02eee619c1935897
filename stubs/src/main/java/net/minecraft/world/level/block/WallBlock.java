// Stand-in for Minecraft's WallBlock.
package net.minecraft.world.level.block;

import net.minecraft.tags.TagKey;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WallBlock extends Block {
    /**
     * Unlike Minecraft's, takes no Properties object.
     */
    @SafeVarargs
    public WallBlock(float destroySpeed, VoxelShape collisionShape, VoxelShape shape, TagKey<Block>... tags) {
        super(destroySpeed, collisionShape, shape, tags);
    }
}
