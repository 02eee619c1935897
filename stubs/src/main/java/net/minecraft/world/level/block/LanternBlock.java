// Stand-in for Minecraft's LanternBlock.
package net.minecraft.world.level.block;

import net.minecraft.tags.TagKey;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LanternBlock extends Block {
    /**
     * Unlike Minecraft's, takes no Properties object.
     */
    @SafeVarargs
    public LanternBlock(float destroySpeed, VoxelShape collisionShape, VoxelShape shape, TagKey<Block>... tags) {
        super(destroySpeed, collisionShape, shape, tags);
    }
}
