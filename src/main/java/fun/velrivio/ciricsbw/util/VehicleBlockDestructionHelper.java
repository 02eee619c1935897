/*
 * Decides whether a vehicle entity may smash light obstacle blocks and, when
 * handleBlockDestruction is called on the server, destroys such blocks in a box ahead of it. That
 * method gates on the config switch, isGroundVehicle and canVehicleBreakLightBlocks, then scans
 * every block position in the box and destroys those isLightBreakableBlock accepts whose shape
 * touches the box. Permission is resolved in a fixed order: per-ID overrides in a shared
 * concurrent map, then the config blacklist, the whitelist and an automatic combat check. The
 * configured block list is parsed lazily into static cached collections, which are rebuilt when
 * the config hands back a different list instance.
 */
package fun.velrivio.ciricsbw.util;

import com.atsuishio.superbwarfare.data.vehicle.DefaultVehicleData;
import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType;
import com.atsuishio.superbwarfare.data.vehicle.subdata.VehicleType;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import fun.velrivio.ciricsbw.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Every member is static, so the override map and the block cache are shared by all vehicles.
 */
public class VehicleBlockDestructionHelper {

    /**
     * Blocks a datapack adds to this tag are accepted before any hardcoded category, but only if
     * their destroy speed is not negative.
     */
    public static final TagKey<Block> LIGHT_OBSTACLES_TAG = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("ciricsbw", "vehicle_breakable_light_blocks"));

    // 载具破坏覆盖设置，使用线程安全的 Map
    private static final Map<String, Boolean> vehicleCustomBreakOverride = new ConcurrentHashMap<>();
    // 使用引用对比以快速检测配置变更
    private static List<? extends String> cachedRawList = null;
    /**
     * These start empty and are only ever replaced by whole new collections in updateConfigCache,
     * never changed in place.
     */
    private static Set<Block> cachedBlocks = Collections.emptySet();
    private static List<TagKey<Block>> cachedTags = Collections.emptyList();

    /**
     * 设置特定载具的突破逻辑覆盖。
     *
     * @param id         载具 ID
     * @param canBreak   是否可以突破
     */
    public static void setVehicleOverride(String id, boolean canBreak) {
        // A null ID is ignored, and keys are lowercased so lookups, which also lowercase, ignore
        // case; for example "Foo:Tank" is stored as "foo:tank".
        if (id != null) {
            vehicleCustomBreakOverride.put(id.toLowerCase(Locale.ROOT), canBreak);
        }
    }

    /**
     * 清除所有载具覆盖设置。
     */
    public static void clearVehicleOverrides() {
        // Vehicle-ID and entity-type overrides share one map, so both kinds are cleared together.
        vehicleCustomBreakOverride.clear();
    }

    /**
     * 判断该载具是否为地面载具。
     * 排除所有飞行器和水面舰船。
     *
     * @param vehicle 载具实体
     * @return 是否为地面载具
     */
    public static boolean isGroundVehicle(VehicleEntity vehicle) {
        // Without computed data the vehicle is treated as not a ground vehicle.
        DefaultVehicleData data = vehicle.computed();
        if (data == null) {
            return false;
        }
        // 排除飞行器和舰船
        EngineType engineType = data.getEngineType();
        // Either the engine-type check or the vehicle-type check below is enough to reject the
        // vehicle.
        if (engineType == EngineType.FIXED || 
            engineType == EngineType.HELICOPTER || 
            engineType == EngineType.AIRCRAFT ||
            engineType == EngineType.AIRSHIP ||
            engineType == EngineType.SHIP) {
            return false;
        }
        // 排除飞行类型
        VehicleType vehicleType = data.getType();
        if (vehicleType == VehicleType.HELICOPTER || 
            vehicleType == VehicleType.AIRPLANE ||
            vehicleType == VehicleType.DRONE ||
            vehicleType == VehicleType.AIRSHIP ||
            vehicleType == VehicleType.BOAT) {
            return false;
        }
        // Any combination not excluded above counts as ground, including types not named in either
        // list.
        return true;
    }

    /**
     * 判断载具是否可以破坏方块，基于覆盖设置、白名单和自动判定。
     * 逻辑层级：
     * 1. 检查覆盖设置 (Vehicle ID)。
     * 2. 检查覆盖设置 (Entity ID)。
     * 3. 检查黑名单 (普通载具)。
     * 4. 检查白名单 (战斗载具)。
     * 5. 应用自动判定 (基于载具类型)。
     * 6. 回退到默认允许 (如果未启用自动判定)。
     *
     * @param vehicle 载具实体
     * @return 是否可以破坏方块
     */
    public static boolean canVehicleBreakLightBlocks(VehicleEntity vehicle) {
        // handleBlockDestruction checks this switch too, but direct callers rely on this check.
        if (!Config.COMMON.enableVehicleBreakLightBlocks.get()) {
            return false;
        }

        // 获取载具唯一 ID
        String vehicleId = vehicle.computed().getId();
        // 获取实体注册 ID
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(vehicle.getType()).toString();

        // 1. Vehicle-specific override (highest priority)
        if (vehicleId != null) {
            // A key matching the vehicle data ID wins over one matching the entity type ID, since
            // it is looked up first in the same map.
            Boolean override = vehicleCustomBreakOverride.get(vehicleId.toLowerCase(Locale.ROOT));
            if (override != null) return override;
        }

        // 2. Entity-type override
        Boolean entityOverride = vehicleCustomBreakOverride.get(entityId.toLowerCase(Locale.ROOT));
        if (entityOverride != null) return entityOverride;

        // 3. Ordinary blacklist check (higher priority than whitelist)
        List<? extends String> ordinaryBlacklist = Config.COMMON.ordinaryVehicleBlacklist.get();
        if (ordinaryBlacklist != null) {
            for (String entry : ordinaryBlacklist) {
                // Each entry is tested against both IDs with the wildcard rules of matchesId; the
                // blacklist runs before the whitelist, so an ID on both lists is refused.
                if (matchesId(entry, vehicleId) || matchesId(entry, entityId)) {
                    return false; // blacklisted
                }
            }
        }

        // 4. Combat vehicle whitelist check
        List<? extends String> combatWhitelist = Config.COMMON.combatVehicleWhitelist.get();
        if (combatWhitelist != null) {
            for (String entry : combatWhitelist) {
                if (matchesId(entry, vehicleId) || matchesId(entry, entityId)) {
                    return true; // whitelisted -> force allow
                }
            }
        }

        // 5. 自动判断逻辑
        if (Config.COMMON.breakBlocksOnlyCombatVehicles.get()) {
            // Reached only when no override or list entry decided; with this option off, every
            // remaining vehicle is allowed.
            return isCombatVehicleAuto(vehicle);
        }

        // 6. 如果未启用自动判断，默认允许破坏
        return true;
    }

    /**
     * 根据载具类型和属性自动判断是否属于战斗载具。
     * 规则：
     * - 排除容器图标路径包含 "civilian" 的载具。
     * - 包含 TANK, APC, AA(防空), ARTILLERY(火炮), DEFENSE(防御)。
     * - 包含任何拥有武器的载具。
     *
     * @param vehicle 载具实体
     * @return 是否为战斗载具
     */
    public static boolean isCombatVehicleAuto(VehicleEntity vehicle) {
        DefaultVehicleData data = vehicle.computed();
        if (data == null) return false;

        // 排除容器图标为 CIVILIAN 的载具
        ResourceLocation icon = data.getContainerIcon();
        // Only the icon's path is searched, so any path containing "civilian" excludes the vehicle
        // whatever its namespace.
        if (icon != null && icon.getPath().contains("civilian")) {
            return false;
        }

        // Because the civilian check runs first, a TANK with a civilian icon still returns false;
        // other types pass only if they have a weapon.
        VehicleType type = data.getType();

        // 明确的战斗载具类型
        if (type == VehicleType.TANK ||
            type == VehicleType.APC ||
            type == VehicleType.AA ||
            type == VehicleType.ARTILLERY ||
            type == VehicleType.DEFENSE) {
            return true;
        }

        // 检查是否拥有武器
        return vehicle.hasWeapon();
    }

    /**
     * 检查模式 (Pattern) 是否匹配 ID。
     * 支持精确匹配、末尾通配符 (*) 和前缀通配符。
     *
     * @param pattern   匹配模式 (支持末尾 * 和前缀 *)
     * @param id 要检查的 ID  (通常是小写 ResourceLocation)
     * @return 是否匹配
     */
    public static boolean matchesId(String pattern, String id) {
        // A vehicle with no data ID passes null here, which never matches.
        if (pattern == null || id == null) return false;
        String p = pattern.trim().toLowerCase(Locale.ROOT);
        String s = id.trim().toLowerCase(Locale.ROOT);
        // Both sides are trimmed and lowercased, so " MOD:Tank " equals "mod:tank".
        if (p.equals(s)) return true;
        // A trailing star is checked first: "mod:*" matches "mod:tank", a lone "*" leaves an empty
        // prefix and matches every ID, and in "*tank*" only the last star is a wildcard.
        if (p.endsWith("*")) {
            String prefix = p.substring(0, p.length() - 1);
            return s.startsWith(prefix);
        }
        // A leading star matches by suffix, so "*_tank" matches "mod:light_tank".
        if (p.startsWith("*")) {
            String suffix = p.substring(1);
            return s.endsWith(suffix);
        }
        return false;
    }

    /**
     * 扫描并破坏载具行进路径上的可破坏方块。
     * 
     * @param vehicle 载具实体
     */
    public static void handleBlockDestruction(VehicleEntity vehicle) {
        // Runs only on the server and only for a live vehicle that has not been removed.
        if (vehicle.level().isClientSide() || !vehicle.isAlive() || vehicle.isRemoved()) return;
        if (!Config.COMMON.enableVehicleBreakLightBlocks.get()) return;
        if (!isGroundVehicle(vehicle)) return;
        if (!canVehicleBreakLightBlocks(vehicle)) return;

        Vec3 vel = vehicle.getDeltaMovement();
        // Only horizontal speed counts, so falling or climbing alone never triggers breaking.
        double speedSq = vel.x * vel.x + vel.z * vel.z;
        
        double minSpeed = Config.COMMON.vehicleBreakBlockMinSpeed.get();
        
        // 判断是否有玩家操控：通常载具的第一个乘客就是司机
        boolean hasDriver = vehicle.getFirstPassenger() instanceof LivingEntity;
        float power = vehicle.getPower();
        
        // 触发条件：
        // 1. 正在以大于最小破坏速度的速度行驶
        // 2. 或者：有玩家上车，且由于推力存在（油门已踩下），正在尝试移动
        boolean isMoving = speedSq >= minSpeed * minSpeed;
        // Squared speed is compared with the squared minimum to avoid a square root (a minimum of
        // 0.2 gives 0.04); a driver with power beyond 0.05 either way also triggers, so reversing
        // from standstill counts.
        boolean isTryingToMove = hasDriver && Math.abs(power) > 0.05f;
        
        if (!isMoving && !isTryingToMove) return;

        Level level = vehicle.level();
        // Picks the vehicle's own bounding box when enableAABB is set, otherwise the combined box.
        AABB aabb = vehicle.enableAABB() ? vehicle.getBoundingBox() : vehicle.getCombinedAABB();
        
        // 预测路径：根据速度或推力方向扩展碰撞箱
        double dx = 0.0;
        double dz = 0.0;
        
        // When moving, the box is stretched by 1.5 ticks of velocity (vel.x 0.4 gives dx 0.6);
        // otherwise it reaches 0.4 blocks along the view vector.
        if (isMoving) {
            // 如果已经有速度，根据速度预测路径
            dx = vel.x * 1.5;
            dz = vel.z * 1.5;
        } else {
            // 如果是刚起步/刚推力，根据视角方向简单预测前方一点点
            // 注意：power > 0 是前进，power < 0 是后退
            Vec3 direction = vehicle.getViewVector(1.0f);
            // This branch runs only when power is beyond 0.05 in size, so its sign alone picks
            // forward or backward.
            double moveScale = power >= 0 ? 1.0 : -1.0;
            dx = direction.x * moveScale * 0.4; // 预测前方 0.4 格，为了让起步时就响应
            dz = direction.z * moveScale * 0.4;
        }

        // expandTowards grows the box only on the side of travel; the 0.15 inflate then adds a
        // small horizontal margin on every side.
        AABB searchBox = aabb.expandTowards(dx, 0, dz).inflate(0.15, 0.0, 0.15);
        
        // 只在车辆碰撞箱底部附近的高度范围内扫描方块
        double minY = aabb.minY - 0.25;
        // The vertical band runs from 0.25 below the bottom to at most 2.5 above it; a box from Y
        // 64 to 67 gives 63.75 to 66.5, which includes the block layer under the vehicle.
        double maxY = Math.min(aabb.maxY, aabb.minY + 2.5);
        searchBox = new AABB(searchBox.minX, minY, searchBox.minZ, searchBox.maxX, maxY, searchBox.maxZ);

        // Flooring both ends and looping inclusively covers every block the box touches; Y 63.75
        // to 66.5 gives rows 63 through 66.
        int minX = Mth.floor(searchBox.minX);
        int minY_int = Mth.floor(searchBox.minY);
        int minZ = Mth.floor(searchBox.minZ);
        int maxX = Mth.floor(searchBox.maxX);
        int maxY_int = Mth.floor(searchBox.maxY);
        int maxZ = Mth.floor(searchBox.maxZ);

        boolean dropItems = Config.COMMON.vehicleBreakBlockDropItems.get();
        // One mutable position is reused for every cell to avoid an allocation per block.
        BlockPos.MutableBlockPos mPos = new BlockPos.MutableBlockPos();

        // 扫描并破坏方块
        for (int y = minY_int; y <= maxY_int; ++y) {
            for (int x = minX; x <= maxX; ++x) {
                for (int z = minZ; z <= maxZ; ++z) {
                    mPos.set(x, y, z);
                    BlockState state = level.getBlockState(mPos);
                    // Air is skipped before the costlier breakability and shape checks.
                    if (state.isAir()) continue;
                    
                    // 如果是可破坏的阻碍物
                    if (isLightBreakableBlock(state, level, mPos)) {
                        // 获取方块的碰撞箱并做精细碰撞检测
                        VoxelShape shape = state.getCollisionShape(level, mPos);
                        // Blocks with no collision shape, such as torches, fall back to their
                        // outline shape so they can still be hit.
                        if (shape.isEmpty()) shape = state.getShape(level, mPos);
                        boolean intersects = false;
                        // The shape's overall bounds are moved to world coordinates and compared
                        // as one box; if both shapes are empty, the full cube is used.
                        if (!shape.isEmpty()) {
                            AABB localBox = shape.bounds().move(x, y, z);
                            intersects = searchBox.intersects(localBox);
                        } else {
                            // fallback to cube collision
                            intersects = searchBox.intersects(x, y, z, x + 1.0, y + 1.0, z + 1.0);
                        }
                        if (intersects) {
                            // An immutable copy is passed so later mPos.set calls cannot change
                            // the position handed to destroyBlock.
                            BlockPos immutablePos = mPos.immutable();
                            // The vehicle is passed as the breaking entity, and the config decides
                            // whether drops spawn.
                            level.destroyBlock(immutablePos, dropItems, vehicle);
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断方块是否允许被车辆碰撞破坏。
     * 优先级：
     * 1. Tag 判定
     * 2. 通用类型判定 (ALL_SIGNS, ButtonBlock, TorchBlock 等)
     * 3. 配置文件中指定的方块
     *
     * @param state 方块状态
     * @param level 世界实例
     * @param pos   方块位置
     * @return true 表示该方块可被破坏
     */
    public static boolean isLightBreakableBlock(BlockState state, Level level, BlockPos pos) {
        // The negative destroy-speed check runs before the tag check, so no tag entry can make
        // such a block breakable.
        if (state.isAir()) return false;
        // 不可破坏的方块 (如基岩) 硬度通常为 -1
        if (state.getDestroySpeed(level, pos) < 0) return false;

        // 1. Check Tag (Highest priority, explicit inclusion)
        if (state.is(LIGHT_OBSTACLES_TAG)) return true;

        Block block = state.getBlock();

        // 2. Hardcoded generic categories
        if (state.is(BlockTags.FENCES) || state.is(BlockTags.FENCE_GATES)) return true;
        // Class checks beside the tags also catch modded subclasses that are missing from the
        // vanilla tags.
        if (state.is(BlockTags.WALLS) || block instanceof WallBlock) return true;
        if (state.is(Blocks.LANTERN) || state.is(Blocks.SOUL_LANTERN) || block instanceof LanternBlock) return true;
        if (block instanceof IronBarsBlock) return true;
        if (state.is(Blocks.CHAIN) || block instanceof ChainBlock) return true;
        if (state.is(Blocks.BELL) || block instanceof BellBlock) return true;

        // Catch-all for signs
        if (state.is(BlockTags.ALL_SIGNS) || state.is(BlockTags.ALL_HANGING_SIGNS)) return true;

        // Specific things like Torches, Campfires, etc.
        if (block instanceof TorchBlock) return true;

        if (state.is(BlockTags.CAMPFIRES)) return true;
        if (state.is(BlockTags.FLOWER_POTS)) return true;
        if (state.is(Blocks.COBWEB)) return true;
        if (state.is(Blocks.SCAFFOLDING)) return true;
        if (state.is(Blocks.BAMBOO) || state.is(Blocks.BAMBOO_SAPLING)) return true;

        // Buttons and Levers
        if (block instanceof ButtonBlock || state.is(Blocks.LEVER)) return true;

        // Leaves
        if (state.is(BlockTags.LEAVES)) return true;

        // Name-based checks (as a last resort for uncommon modded walls)
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
        if (blockId != null) {
            String path = blockId.getPath();
            // Any block whose registry path ends in "_wall" or "_walls" is accepted whatever its
            // material; "mod:stone_wall" qualifies.
            if (path.endsWith("_wall") || path.endsWith("_walls")) return true;
        }

        // 3. Check Config (User defined list)
        return isConfiguredBreakable(state);
    }

    /**
     * 检查方块是否被配置允许破坏。
     *
     * @param state 方块状态
     * @return true 表示该方块可被破坏
     */
    private static boolean isConfiguredBreakable(BlockState state) {
        List<? extends String> configList = Config.COMMON.vehicleBreakableBlocks.get();
        // A missing or empty list returns before the cache is touched, so the cache is left as it
        // was.
        if (configList == null || configList.isEmpty()) return false;

        // 如果配置已更改，强制更新缓存
        if (configList != cachedRawList) {
            // Only references are compared, so a new list instance forces a rebuild while changes
            // made inside the same instance are not detected.
            updateConfigCache(configList);
        }

        // 检查精确匹配的方块
        if (cachedBlocks.contains(state.getBlock())) {
            return true;
        }

        // 检查方块标签
        for (TagKey<Block> tag : cachedTags) {
            if (state.is(tag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 同步更新配置缓存，避免在游戏循环中重复解析字符串。
     * 
     * @param configList 原始配置列表
     */
    private static synchronized void updateConfigCache(List<? extends String> configList) {
        // The method is synchronized, so two threads that both see a changed list rebuild one
        // after the other.
        cachedRawList = configList;
        Set<Block> newBlocks = new HashSet<>();
        List<TagKey<Block>> newTags = new ArrayList<>();
        
        for (String entry : configList) {
            if (entry == null || entry.isBlank()) continue;
            entry = entry.trim();
            // A leading "#" marks a tag such as "#minecraft:logs"; the tag key is created even if
            // no block carries that tag.
            if (entry.startsWith("#")) {
                // 解析 Tag
                String tagStr = entry.substring(1);
                ResourceLocation tagLoc = ResourceLocation.tryParse(tagStr);
                if (tagLoc != null) {
                    newTags.add(TagKey.create(Registries.BLOCK, tagLoc));
                }
            } else {
                // 解析 Block
                ResourceLocation blockLoc = ResourceLocation.tryParse(entry);
                // Malformed IDs make tryParse return null and unknown block IDs fail containsKey;
                // either entry is skipped without error.
                if (blockLoc != null && BuiltInRegistries.BLOCK.containsKey(blockLoc)) {
                    newBlocks.add(BuiltInRegistries.BLOCK.get(blockLoc));
                }
            }
        }
        
        // The new collections are assigned only after parsing finishes, so readers never see a
        // half-built set.
        cachedBlocks = newBlocks;
        cachedTags = newTags;
    }
}
