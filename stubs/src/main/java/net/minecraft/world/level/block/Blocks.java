// Stand-in for Minecraft's Blocks: the vanilla blocks the host and the code use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Gives each block a single fixed collision and outline box, while Minecraft's shapes for panes,
 * bars, fences, lanterns, bells, levers and scaffolding vary with state or context, or combine
 * several boxes.
 */
public final class Blocks {
    private static final VoxelShape FULL = VoxelShape.BLOCK;
    private static final VoxelShape NONE = VoxelShape.EMPTY;
    private static final VoxelShape POST = box(6, 0, 6, 10, 24, 10);
    private static final VoxelShape SMALL = box(5, 0, 5, 11, 9, 11);

    public static final Block AIR = register("minecraft:air", new Block(0.0F, NONE, NONE));
    public static final Block STONE = register("minecraft:stone", new Block(1.5F, FULL, FULL));
    public static final Block BEDROCK = register("minecraft:bedrock", new Block(-1.0F, FULL, FULL));
    public static final Block WATER = register("minecraft:water", new Block(100.0F, NONE, NONE));
    public static final Block OAK_FENCE = register("minecraft:oak_fence", new Block(2.0F, POST, box(6, 0, 6, 10, 16, 10), BlockTags.FENCES));
    public static final Block LANTERN = register("minecraft:lantern", new LanternBlock(3.5F, SMALL, SMALL));
    public static final Block SOUL_LANTERN = register("minecraft:soul_lantern", new LanternBlock(3.5F, SMALL, SMALL));
    public static final Block IRON_BARS = register("minecraft:iron_bars", new IronBarsBlock(5.0F, POST, POST));
    /**
     * Tagged here at construction, whereas Minecraft fills block tags from data.
     */
    public static final Block GLASS_PANE = register("minecraft:glass_pane", new Block(0.3F, POST, POST,
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "glass_panes"))));
    public static final Block CHAIN = register("minecraft:chain", new ChainBlock(5.0F, POST, POST));
    public static final Block BELL = register("minecraft:bell", new BellBlock(5.0F, FULL, FULL));
    public static final Block COBWEB = register("minecraft:cobweb", new Block(4.0F, NONE, FULL));
    public static final Block SCAFFOLDING = register("minecraft:scaffolding", new Block(0.0F, FULL, FULL));
    public static final Block BAMBOO = register("minecraft:bamboo", new Block(1.0F, POST, POST));
    public static final Block BAMBOO_SAPLING = register("minecraft:bamboo_sapling", new Block(1.0F, NONE, SMALL));
    public static final Block LEVER = register("minecraft:lever", new Block(0.5F, NONE, SMALL));

    private Blocks() {}

    private static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(new AABB(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16));
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }
}
