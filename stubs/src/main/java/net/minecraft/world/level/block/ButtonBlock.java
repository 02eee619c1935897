// Stand-in for Minecraft's ButtonBlock.
package net.minecraft.world.level.block;

import net.minecraft.tags.TagKey;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Minecraft's extends FaceAttachedHorizontalDirectionalBlock, not Block directly.
 */
public class ButtonBlock extends Block {
    @SafeVarargs
    public ButtonBlock(float destroySpeed, VoxelShape collisionShape, VoxelShape shape, TagKey<Block>... tags) {
        super(destroySpeed, collisionShape, shape, tags);
    }
}
