/*
 * Builds the common-side NeoForge config for the mod in one pass. The static initializer hands a
 * fresh builder to the Common constructor, which defines every entry, and gets back both the
 * filled holder and the finished spec. COMMON_SPEC is what gets registered with the mod container,
 * and COMMON holds the value handles that the rest of the mod reads. Both come from the same
 * configure call, so each handle belongs to the registered spec. Every key lives in a single
 * "general" section, and the order of the define calls sets the order of keys in the file.
 */
package fun.velrivio.ciricsbw;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class Config {
    /**
     * Registered as the COMMON config type by the mod entry point. It describes the keys,
     * defaults, ranges and validators that Common defines.
     */
    public static final ModConfigSpec COMMON_SPEC;
    /**
     * Holder of the typed value handles. Other code reads settings through these fields, and the
     * handles are backed by whatever values COMMON_SPEC has loaded.
     */
    public static final Common COMMON;

    static {
        // configure calls Common::new with the builder and only builds the spec after the
        // constructor returns. Any entry that should reach the file must therefore be defined
        // inside that constructor.
        final Pair<Common, ModConfigSpec> commonSpecPair = new ModConfigSpec.Builder().configure(Common::new);
        COMMON = commonSpecPair.getLeft();
        COMMON_SPEC = commonSpecPair.getRight();
    }

    /**
     * Every field is final and assigned exactly once in the constructor. Adding a field without a
     * matching define call there is a compile error, and a define call without a field leaves an
     * entry in the file that nothing can read.
     */
    public static class Common {
        public final ModConfigSpec.BooleanValue bleedingShootingTacz;
        public final ModConfigSpec.BooleanValue bleedingShootingSbw;
        public final ModConfigSpec.BooleanValue restrictDroneAttachments;
        /**
         * A plain multiplier on explosion radius. With the default 0.5, a radius of 4 becomes 2,
         * and 0.0 is allowed by the range.
         */
        public final ModConfigSpec.DoubleValue rpgExplosionScale;
        public final ModConfigSpec.DoubleValue rpgPlayerDamageScale;
        
        // Armor / vehicle settings
        public final ModConfigSpec.BooleanValue disableTaczArmorIgnore;
        /**
         * -1.0 is the range's lower bound and the sentinel for keeping the weapon's own
         * multiplier. The default 1.25 turns 10 damage into 12.5 on a headshot.
         */
        public final ModConfigSpec.DoubleValue taczHeadshotMultiplier;
        public final ModConfigSpec.BooleanValue enableVehicleHeightLimit;
        /**
         * Range is -64 to 2048. With the defaults, the taper band set by vehicleHeightBuffer
         * starts at Y 160 (165 − 5) and ends at Y 165.
         */
        public final ModConfigSpec.DoubleValue maxVehicleHeight;
        /**
         * Only has an effect together with maxVehicleHeight. A value of 0 leaves no taper band, so
         * lift stops at the limit with no smoothing.
         */
        public final ModConfigSpec.DoubleValue vehicleHeightBuffer;
        public final ModConfigSpec.BooleanValue helicopterRotorCrashExplosion;
        /**
         * Clamped between 32 and 2048 blocks.
         */
        public final ModConfigSpec.DoubleValue vehicleRenderDistance;
        public final ModConfigSpec.BooleanValue lockVehicleInventory;
        public final ModConfigSpec.BooleanValue disableVehicleContainerMenu;
        public final ModConfigSpec.BooleanValue preventVehicleInventoryDrop;
        public final ModConfigSpec.BooleanValue preventVehiclePassengerShooting;
        public final ModConfigSpec.BooleanValue preventVehiclePassengerGrenades;

        public final ModConfigSpec.BooleanValue enableVehicleCollisionDamage;
        /**
         * Measured in blocks per tick. At 20 ticks per second the default 0.10 is 2 blocks/s,
         * which is 7.2 km/h, matching the entry's comment.
         */
        public final ModConfigSpec.DoubleValue vehicleCollisionMinSpeed;
        public final ModConfigSpec.DoubleValue vehicleCollisionDamageMultiplier;
        public final ModConfigSpec.BooleanValue vehicleCollisionFriendlyFire;
        /**
         * 0.0 removes player knockback, 1.0 leaves it unchanged, and values up to 10 amplify it.
         */
        public final ModConfigSpec.DoubleValue playerKnockbackMultiplier;

        public final ModConfigSpec.BooleanValue preventVehicleItemPickup;

        // Heavy weapon limit settings
        public final ModConfigSpec.BooleanValue limitHeavyWeapons;
        /**
         * The lower bound is 1, so the limit can't be set to zero here. Turning the rule off is
         * done through limitHeavyWeapons instead.
         */
        public final ModConfigSpec.IntValue maxHeavyWeapons;
        public final ModConfigSpec.BooleanValue restrictCreativeHeavyWeapons;
        /**
         * List entries use ConfigValue<List<? extends String>> because the list validator only
         * checks that each element is a String.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> heavyWeaponItems;
        public final ModConfigSpec.ConfigValue<List<? extends String>> heavyWeaponEntities;
        public final ModConfigSpec.BooleanValue restrictTaczRpg;
        /**
         * Gun IDs compared against the guns checked when restrictTaczRpg is on.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> taczHeavyWeaponGunIds;

        // FPV Drone Monitor settings
        public final ModConfigSpec.BooleanValue requireFpvGoggles;

        // Vehicle Block Breaking settings
        public final ModConfigSpec.BooleanValue enableVehicleBreakLightBlocks;
        /**
         * When true, the whitelist and blacklist below decide which vehicles may break blocks. The
         * entry text describes a trailing '*' as a wildcard.
         */
        public final ModConfigSpec.BooleanValue breakBlocksOnlyCombatVehicles;
        public final ModConfigSpec.ConfigValue<List<? extends String>> combatVehicleWhitelist;
        public final ModConfigSpec.ConfigValue<List<? extends String>> ordinaryVehicleBlacklist;
        /**
         * Entries starting with '#' name block tags, and all others name single block IDs.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> vehicleBreakableBlocks;
        /**
         * In blocks per tick. The default 0.05 is 1 block per second at 20 ticks per second.
         */
        public final ModConfigSpec.DoubleValue vehicleBreakBlockMinSpeed;
        public final ModConfigSpec.BooleanValue vehicleBreakBlockDropItems;

        // Vehicle wreck and anti-tank mine settings
        public final ModConfigSpec.BooleanValue vehicleImmediateExplosion;
        /**
         * A double between 0.1 and 3600 seconds. The default 5.0 equals 100 ticks at 20 ticks per
         * second.
         */
        public final ModConfigSpec.DoubleValue vehicleWreckDespawnSeconds;
        public final ModConfigSpec.BooleanValue vehicleWreckDespawnDropsLoot;
        public final ModConfigSpec.BooleanValue enableAntiTankMineArmingDelay;
        /**
         * Whole seconds between 0 and 3600. The default 30 equals 600 ticks, and 0 means no
         * waiting even while the delay switch is on.
         */
        public final ModConfigSpec.IntValue antiTankMineArmingDelaySeconds;
        public final ModConfigSpec.BooleanValue antiTankMineArmingSound;

        // Turret Stabilization settings
        public final ModConfigSpec.BooleanValue enableTurretStabilization;
        public final ModConfigSpec.BooleanValue autoTurretStabilization;
        /**
         * Between 32 and 4096 meters, and used as the raycast distance for locking the stabilized
         * turret.
         */
        public final ModConfigSpec.DoubleValue turretStabilizationMaxRange;
        public final ModConfigSpec.BooleanValue enableTurretSlewing;
        /**
         * Between 0.05 and 10. 1.0 leaves mouse input unscaled, and 0.5 halves slewing speed.
         */
        public final ModConfigSpec.DoubleValue turretSlewingSpeed;

        public Common(ModConfigSpec.Builder builder) {
            // Opens the "general" section, so every key below is written under it in the TOML
            // file. It must be balanced by the pop at the end of the constructor.
            builder.push("general");
            // builder.comment attaches text only to the next define call. That text is what
            // appears above the key in the generated config file.
            bleedingShootingTacz = builder.comment("If true, players cannot shoot TaCZ guns while bleeding.")
                    .define("bleeding_shooting_tacz", true);
            bleedingShootingSbw = builder.comment("If true, players cannot shoot SuperbWarfare guns while bleeding.")
                    .define("bleeding_shooting_sbw", true);
            restrictDroneAttachments = builder.comment("If true, drones can only accept Mortar Shell or RGO Grenade attachments.")
                    .define("restrict_drone_attachments", true);
            // defineInRange makes the library validate the loaded value against [0.0, 10.0].
            // Out-of-range values from the file are not used as written.
            rpgExplosionScale = builder.comment("Multiplier for RPG explosion radius (0.5 means 2x smaller explosion).")
                    .defineInRange("rpg_explosion_scale", 0.5, 0.0, 10.0);
            rpgPlayerDamageScale = builder.comment("Multiplier for RPG damage against players (0.5 means 2x less damage).")
                    .defineInRange("rpg_player_damage_scale", 0.5, 0.0, 10.0);
            disableTaczArmorIgnore = builder.comment("If true, all TaCZ weapons have 0% Minecraft armor penetration (armor protects against all bullet damage).")
                    .define("disable_tacz_armor_ignore", true);
            taczHeadshotMultiplier = builder.comment("Headshot multiplier for TaCZ weapons (1.25 = 125%). Set to -1 to keep default values.")
                    .defineInRange("tacz_headshot_multiplier", 1.25, -1.0, 100.0);
            enableVehicleHeightLimit = builder.comment("If true, vehicles cannot climb higher than the configured maximum altitude.")
                    .define("enable_vehicle_height_limit", true);
            maxVehicleHeight = builder.comment("Maximum altitude (Y level in blocks/meters) that vehicles can climb to.")
                    .defineInRange("max_vehicle_height", 165.0, -64.0, 2048.0);
            vehicleHeightBuffer = builder.comment("Altitude buffer zone (in meters) below max height where upward lift starts smoothly tapering off.")
                    .defineInRange("vehicle_height_buffer", 5.0, 0.0, 50.0);
            helicopterRotorCrashExplosion = builder.comment("If true, helicopters realistically crash and explode if they hit the ground or obstacles rotors-down (upside down / inverted).")
                    .define("helicopter_rotor_crash_explosion", true);
            vehicleRenderDistance = builder.comment("Maximum render distance for vehicles in blocks (default: 500.0).")
                    .defineInRange("vehicle_render_distance", 500.0, 32.0, 2048.0);
            lockVehicleInventory = builder.comment("If true, vehicle inventories are completely locked: items cannot be inserted or extracted via GUI (clicks, number keys 1-9, F key, Q drop, shift-click, dragging) or world interactions.")
                    .define("lock_vehicle_inventory", true);
            disableVehicleContainerMenu = builder.comment("If true, players cannot open the vehicle container menu at all (neither via Shift+RMB nor by pressing inventory key while riding).")
                    .define("disable_vehicle_container_menu", false);
            preventVehicleInventoryDrop = builder.comment("If true, vehicles will not drop their inventory items on death or removal.")
                    .define("prevent_vehicle_inventory_drop", true);
            // Defined here even though the field is declared elsewhere. The file order follows
            // these calls, not the field declarations.
            preventVehicleItemPickup = builder.comment("If true, vehicles cannot pick up items in any way (driving over items, dropping items with Q, or collecting mob drops on collision). Dropped items will drop into the world as normal.")
                    .define("prevent_vehicle_item_pickup", true);
            preventVehiclePassengerShooting = builder.comment("If true, players in vehicles cannot shoot any handheld weapons (TaCZ guns, SBW guns, bows, crossbows, tridents). They can only eat food / drink.")
                    .define("prevent_vehicle_passenger_shooting", true);
            preventVehiclePassengerGrenades = builder.comment("If true, players in vehicles cannot throw grenades (hand grenades, RGO grenades, smoke grenades).")
                    .define("prevent_vehicle_passenger_grenades", true);
            enableVehicleCollisionDamage = builder.comment("If true, vehicles colliding with other vehicles will deal realistic collision damage to each other.")
                    .define("enable_vehicle_collision_damage", true);
            vehicleCollisionMinSpeed = builder.comment("Minimum relative collision speed (in blocks/tick) required to trigger vehicle collision damage (default: 0.10, approx 7 km/h).")
                    .defineInRange("vehicle_collision_min_speed", 0.10, 0.01, 5.0);
            vehicleCollisionDamageMultiplier = builder.comment("Multiplier for collision damage dealt to both vehicles.")
                    .defineInRange("vehicle_collision_damage_multiplier", 1.0, 0.1, 50.0);
            vehicleCollisionFriendlyFire = builder.comment("If true, vehicles still damage each other upon collision even if their drivers belong to the same team with friendly fire disabled.")
                    .define("vehicle_collision_friendly_fire", true);
            playerKnockbackMultiplier = builder.comment("Multiplier for knockback applied to players (0.5 means knockback reduced by half, 0.0 disables player knockback completely).")
                    .defineInRange("player_knockback_multiplier", 0.5, 0.0, 10.0);

            // Heavy weapon limit settings
            limitHeavyWeapons = builder.comment("If true, players cannot carry more than the allowed number of heavy weapons (RPG, Javelin, MLRS) in inventory (including offhand, curios, armor, etc.).")
                    .define("limit_heavy_weapons", true);
            maxHeavyWeapons = builder.comment("Maximum number of heavy weapons (RPG, Javelin, MLRS) allowed per player in inventory.")
                    .defineInRange("max_heavy_weapons", 1, 1, 36);
            restrictCreativeHeavyWeapons = builder.comment("If true, creative mode players are also subject to the heavy weapon limit.")
                    .define("restrict_creative_heavy_weapons", false);
            // defineListAllowEmpty accepts an empty list. The supplier gives the value for a newly
            // added element, and the predicate accepts any String, so IDs are not checked for
            // existence here.
            heavyWeaponItems = builder.comment("List of item IDs considered heavy weapons.")
                    .defineListAllowEmpty("heavy_weapon_items",
                            List.of("superbwarfare:rpg", "superbwarfare:javelin", "superbwarfare:igla_9k38"),
                            () -> "superbwarfare:rpg", o -> o instanceof String);
            // Same list shape as heavyWeaponItems. These IDs name vehicle entities whose stored
            // form counts toward the heavy weapon limit.
            heavyWeaponEntities = builder.comment("List of vehicle entity IDs (stored in vehicle containers) considered heavy weapons (e.g. MLRS / РСЗО).")
                    .defineListAllowEmpty("heavy_weapon_entities",
                            List.of("superbwarfare:type_63", "superbwarfare:sodayo_pick_up_rocket"),
                            () -> "superbwarfare:type_63", o -> o instanceof String);
            restrictTaczRpg = builder.comment("If true, any TaCZ gun with type 'rpg' or matching gun IDs will be restricted under the heavy weapon limit.")
                    .define("restrict_tacz_rpg", true);
            taczHeavyWeaponGunIds = builder.comment("List of TaCZ gun IDs considered heavy weapons.")
                    .defineListAllowEmpty("tacz_heavy_weapon_gun_ids",
                            List.of("tacz:rpg7"),
                            () -> "tacz:rpg7", o -> o instanceof String);

            // FPV Drone Monitor settings
            requireFpvGoggles = builder.comment("If true, players are required to wear FPV Goggles to operate drones with a Monitor. If false, goggles are optional.")
                    .define("require_fpv_goggles", false);

            // Vehicle Block Breaking settings
            enableVehicleBreakLightBlocks = builder.comment("If true, ground vehicles can break fences, lanterns, and other light obstacle blocks upon collision.")
                    .define("enable_vehicle_break_light_blocks", true);
            breakBlocksOnlyCombatVehicles = builder.comment("If true, only combat vehicles (tanks, IFVs, APCs, armed vehicles) can break light blocks; ordinary vehicles (e.g. MCSP Ural, civilian cars/trucks) cannot.")
                    .define("break_blocks_only_combat_vehicles", true);
            // Mixes exact IDs with prefix patterns ending in '*'. The shown defaults list each
            // vehicle family once as an exact ID and once as a pattern, covering different
            // namespaces.
            combatVehicleWhitelist = builder.comment("List of vehicle entity IDs or wildcards explicitly allowed to break light blocks (e.g. 'superbwarfare:t_90a', 'mcsp:m1a2*').")
                    .defineListAllowEmpty("combat_vehicle_whitelist",
                            List.of("superbwarfare:t_90a", "superbwarfare:bradley", "superbwarfare:lav_150", "superbwarfare:bmp_2", "superbwarfare:m1a2",
                                    "mcsp:m1a2*", "mcsp:t90a*", "mcsp:t80*", "mcsp:m3a3*", "mcsp:bmd_4*", "mcsp:sprut*", "mcsp:tos_1a*", "mcsp:zbd04a*", "mcsp:ztz99a*"),
                            () -> "superbwarfare:t_90a", o -> o instanceof String);
            // The counterpart of combatVehicleWhitelist. It uses the same '*' pattern form, and
            // its new-element default is itself a pattern.
            ordinaryVehicleBlacklist = builder.comment("List of vehicle entity IDs or wildcards considered ordinary/non-combat, which CANNOT break light blocks (e.g. 'mcsp:ural*', 'mcsp:humvee*').")
                    .defineListAllowEmpty("ordinary_vehicle_blacklist",
                            List.of("mcsp:ural*", "mcsp:humvee*", "superbwarfare:truck", "superbwarfare:wheel_chair", "superbwarfare:sodayo_pick_up"),
                            () -> "mcsp:ural*", o -> o instanceof String);
            // The default mixes tags (the '#' entries) with single block IDs. The new-element
            // default is a tag entry.
            vehicleBreakableBlocks = builder.comment("List of block IDs or block tags (prefixed with #) considered light obstacles breakable by combat vehicles.")
                    .defineListAllowEmpty("vehicle_breakable_blocks",
                            List.of("#minecraft:fences", "#minecraft:fence_gates", "minecraft:lantern", "minecraft:soul_lantern",
                                    "#c:glass_panes", "minecraft:iron_bars", "minecraft:chain", "#minecraft:all_signs", "#minecraft:all_hanging_signs",
                                    "minecraft:bell", "minecraft:scaffolding", "#minecraft:campfires", "#minecraft:flower_pots", "minecraft:cobweb", "minecraft:bamboo"),
                            () -> "#minecraft:fences", o -> o instanceof String);
            vehicleBreakBlockMinSpeed = builder.comment("Minimum horizontal speed (blocks/tick) required to break light obstacle blocks when driving.")
                    .defineInRange("vehicle_break_block_min_speed", 0.05, 0.0, 5.0);
            vehicleBreakBlockDropItems = builder.comment("If true, broken obstacle blocks will drop their items into the world.")
                    .define("vehicle_break_block_drop_items", true);

            // When false, destroyed vehicles follow their normal death behavior instead of
            // exploding at once.
            vehicleImmediateExplosion = builder.comment("If true, vehicles (especially helicopters, planes, and other aircraft) explode immediately upon destruction/fatal crash rather than delaying or falling to the ground.")
                    .define("vehicle_immediate_explosion", true);
            vehicleWreckDespawnSeconds = builder.comment("Time in seconds before vehicle corpses (wrecks and detached turrets) disappear. Default: 5.0 seconds.")
                    .defineInRange("vehicle_wreck_despawn_seconds", 5.0, 0.1, 3600.0);
            vehicleWreckDespawnDropsLoot = builder.comment("If true, vehicle corpses drop salvage loot upon despawning. Default: false.")
                    .define("vehicle_wreck_despawn_drops_loot", false);
            enableAntiTankMineArmingDelay = builder.comment("If true, anti-tank mines (TM-62, PTKM-1R) have an arming delay before they can trigger.")
                    .define("enable_anti_tank_mine_arming_delay", true);
            // Integer rather than double, unlike vehicleWreckDespawnSeconds, so fractional seconds
            // can't be set.
            antiTankMineArmingDelaySeconds = builder.comment("Delay in seconds after placement before anti-tank mines become active (default: 30).")
                    .defineInRange("anti_tank_mine_arming_delay_seconds", 30, 0, 3600);
            antiTankMineArmingSound = builder.comment("If true, a mechanical click sound is played when an anti-tank mine finishes arming.")
                    .define("anti_tank_mine_arming_sound", true);

            // Turret Stabilization settings
            enableTurretStabilization = builder.comment("If true, gunners can stabilize (ground/target lock) vehicle turrets against pilot maneuvers.")
                    .define("enable_turret_stabilization", true);
            autoTurretStabilization = builder.comment("If true, turret stabilization activates automatically out of the box when entering a turret seat without pressing any button.")
                    .define("auto_turret_stabilization", true);
            turretStabilizationMaxRange = builder.comment("Maximum lock distance in meters for turret stabilization raycast (default: 1024.0).")
                    .defineInRange("turret_stabilization_max_range", 1024.0, 32.0, 4096.0);
            enableTurretSlewing = builder.comment("If true, moving the mouse while stabilized allows fine aim adjustment (slewing) across the target area.")
                    .define("enable_turret_slewing", true);
            turretSlewingSpeed = builder.comment("Sensitivity multiplier for mouse slewing when turret is stabilized (default: 1.0).")
                    .defineInRange("turret_slewing_speed", 1.0, 0.05, 10.0);
            // Closes the "general" section opened at the start. Leaving it out would break the
            // push/pop pairing the builder expects when the spec is built.
            builder.pop();
        }
    }
}
