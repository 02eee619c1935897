/*
 * Hooks the mod's shared game rules into the NeoForge event bus. It stops players who ride any
 * entity from firing, throwing grenades or attacking, limits which items can be used on drones,
 * and scales RPG rocket damage and knockback taken by players. It also enforces the heavy-weapon
 * pickup limit and passes server start, command registration, ticks and entity joins on to the
 * wreck manager, data loader and command code. The annotated static handlers get events once this
 * class is registered on a bus, but init() must be called on its own to hook gun events whose
 * classes are found by name at runtime. Two item and entity sets built from the registry are
 * cached lazily and cleared on each tag reload, which also prunes the drone attachment map.
 */
package fun.velrivio.ciricsbw.event;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.item.HandGrenade;
import com.atsuishio.superbwarfare.item.RgoGrenade;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import com.atsuishio.superbwarfare.item.projectile.M18SmokeGrenadeItem;

import fun.velrivio.ciricsbw.Config;
import fun.velrivio.ciricsbw.wreck.VehicleWreckManager;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MilkBucketItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ThrowablePotionItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.UseAnim;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Every member is static, and the only state is a set of reflection handles and two caches built
 * from the registry, so handlers can be called from anywhere without an instance.
 */
public class CommonEventHandler {

    // Cached reflection methods for TaCZ integration
    private static java.lang.reflect.Method taczGetShooterMethod;
    /**
     * Handles for GunFireEvent methods, assigned in init(); if the class or a method can't be
     * found they stay null or partly set, and then no listener that reads them is registered.
     */
    private static java.lang.reflect.Method taczGetLogicalSideMethod;
    private static java.lang.reflect.Method taczSetCanceledMethod;

    /**
     * Each call adds new listeners, so this should run once. Each of the three blocks stands
     * alone: it looks up an event class by name, resolves its getShooter and setCanceled methods,
     * and adds a HIGHEST-priority listener that skips events already cancelled (the false
     * argument). A missing class or method throws and skips only that block, including its log
     * line, so an absent integration registers nothing.
     */
    public static void init() {
        // Register TaCZ event listeners via reflection; missing classes are ignored
        try {
            Class<?> shootEventClass = Class.forName("com.tacz.guns.api.event.common.GunShootEvent");
            java.lang.reflect.Method getShooterMethod = shootEventClass.getMethod("getShooter");
            java.lang.reflect.Method setCanceledMethod = shootEventClass.getMethod("setCanceled", boolean.class);
            
            // The unchecked cast lets the bus take a class known only at runtime. The config flag
            // is read on each event, so toggling it needs no new registration.
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, (Class<net.neoforged.bus.api.Event>) shootEventClass, event -> {
                if (!Config.COMMON.preventVehiclePassengerShooting.get()) return;
                try {
                    // Any failure, including a shooter that isn't a LivingEntity, lands in the
                    // empty catch and leaves the event uncancelled.
                    LivingEntity shooter = (LivingEntity) getShooterMethod.invoke(event);
                    // Riding anything counts here, because getVehicle() is non-null for any mount,
                    // not just vehicle entities.
                    if (shooter instanceof Player player && player.getVehicle() != null) {
                        setCanceledMethod.invoke(event, true);
                    }
                } catch (Throwable ignored) {}
            });
            fun.velrivio.ciricsbw.ciricsbw.LOGGER.info("[CiricSBW] TaCZ GunShootEvent listener successfully registered");
        } catch (Throwable ignored) {}

        try {
            Class<?> fireEventClass = Class.forName("com.tacz.guns.api.event.common.GunFireEvent");
            
            // Cache reflection methods
            taczGetShooterMethod = fireEventClass.getMethod("getShooter");
            taczGetLogicalSideMethod = fireEventClass.getMethod("getLogicalSide");
            taczSetCanceledMethod = fireEventClass.getMethod("setCanceled", boolean.class);
            
            // This one listener runs two checks in order. The passenger check comes first, and the
            // bleeding check runs only when the shot wasn't already cancelled.
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, (Class<net.neoforged.bus.api.Event>) fireEventClass, event -> {
                try {
                    LivingEntity shooter = (LivingEntity) taczGetShooterMethod.invoke(event);
                    // Non-player shooters such as mobs are never cancelled.
                    if (!(shooter instanceof Player player)) return;
                    
                    // 1. Check passengers shooting
                    if (Config.COMMON.preventVehiclePassengerShooting.get()) {
                        if (player.getVehicle() != null) {
                            taczSetCanceledMethod.invoke(event, true);
                            // Returning here skips the bleeding check, since the event is already
                            // cancelled.
                            return;
                        }
                    }
                    
                    // 2. Server side bleeding check for TaCZ
                    if (Config.COMMON.bleedingShootingTacz.get()) {
                        // The logical side is matched by its string form, so its type is never
                        // named in this code. A side whose text contains SERVER is blocked, while
                        // the client-side fire passes, which leaves the server to decide.
                        Object side = taczGetLogicalSideMethod.invoke(event);
                        if (side != null && side.toString().contains("SERVER")) {
                            // Check if player is bleeding (compatible with PlayerRevive)
                            if (player.getPersistentData().getBoolean("playerrevive:bleeding")) {
                                // The flag is a boolean in the player's persistent NBT data. A
                                // missing key reads as false, so players who never had it set can
                                // still fire.
                                taczSetCanceledMethod.invoke(event, true);
                            }
                        }
                    }
                } catch (Throwable ignored) {}
            });
            fun.velrivio.ciricsbw.ciricsbw.LOGGER.info("[CiricSBW] TaCZ GunFireEvent listener successfully registered");
        } catch (Throwable ignored) {}

        try {
            // Same pattern as the shoot listener, so a riding player can't melee with a gun
            // either.
            Class<?> meleeEventClass = Class.forName("com.tacz.guns.api.event.common.GunMeleeEvent");
            java.lang.reflect.Method getShooterMethod = meleeEventClass.getMethod("getShooter");
            java.lang.reflect.Method setCanceledMethod = meleeEventClass.getMethod("setCanceled", boolean.class);
            
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, (Class<net.neoforged.bus.api.Event>) meleeEventClass, event -> {
                if (!Config.COMMON.preventVehiclePassengerShooting.get()) return;
                try {
                    LivingEntity shooter = (LivingEntity) getShooterMethod.invoke(event);
                    if (shooter instanceof Player player && player.getVehicle() != null) {
                        setCanceledMethod.invoke(event, true);
                    }
                } catch (Throwable ignored) {}
            });
            fun.velrivio.ciricsbw.ciricsbw.LOGGER.info("[CiricSBW] TaCZ GunMeleeEvent listener successfully registered");
        } catch (Throwable ignored) {}
    }

    /**
     * Decides whether a stack is eaten or drunk rather than used as a weapon. The thrown-potion
     * check must come first, because splash and lingering potions extend PotionItem and would
     * otherwise pass the class fallback. After that the checks run in this order: food component,
     * EAT or DRINK use animation, then item class. A null or empty stack gives false.
     */
    public static boolean isFoodOrDrink(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        // Splash and lingering potions are potions too, but thrown, not drunk
        if (stack.getItem() instanceof ThrowablePotionItem) return false;
        
        // Has FOOD component
        if (stack.has(DataComponents.FOOD)) {
            return true;
        }
        
        // Item Use Animation EAT or DRINK
        UseAnim anim = stack.getUseAnimation();
        if (anim == UseAnim.EAT || anim == UseAnim.DRINK) {
            return true;
        }
        
        // Fallback by item class
        Item item = stack.getItem();
        // Catches items of these classes that report neither a food component nor an EAT or DRINK
        // animation.
        return item instanceof PotionItem || item instanceof MilkBucketItem || item instanceof net.minecraft.world.item.HoneyBottleItem;
    }

    public static boolean isGrenade(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        return isGrenade(stack.getItem());
    }

    /**
     * Three checks run from most exact to broadest. For example, an item registered as
     * somemod:frag_grenade matches on its path even if its class is unrelated, and any path such
     * as grenade_launcher also matches because contains is used.
     */
    public static boolean isGrenade(Item item) {
        if (item == null) return false;
        
        // Exact check for Superb Warfare grenade classes
        if (item instanceof HandGrenade || item instanceof RgoGrenade || item instanceof M18SmokeGrenadeItem) {
            return true;
        }
        
        // Check by path registry ID
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        // Only the path is tested, so the namespace doesn't matter.
        if (key != null && key.getPath().contains("grenade")) {
            return true;
        }
        
        // Check by class name as fallback
        String className = item.getClass().getName().toLowerCase();
        // Lowercasing lets Grenade, grenade or GRENADE match anywhere in the fully qualified name,
        // package segments included.
        return className.contains("grenade");
    }

    /**
     * Used to block right-click use by passengers. It covers bows and crossbows through
     * ProjectileWeaponItem, tridents, gun items, thrown potions and every grenade, then falls back
     * to the class name.
     */
    public static boolean isWeaponOrShootable(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        Item item = stack.getItem();
        
        // Vanilla ranged weapons
        if (item instanceof ProjectileWeaponItem) return true;
        if (item instanceof TridentItem) return true;
        
        // Superb Warfare guns and throwable potions
        if (item instanceof GunItem) return true;
        if (item instanceof ThrowablePotionItem) return true;
        
        // All grenades
        if (isGrenade(item)) return true;
        
        // Generic checks by class name and package name
        String cls = item.getClass().getName();
        // Unlike the grenade fallback this test is case-sensitive. The lowercase "tacz" matches
        // package segments, and "Gun" matches class names like GunItem but not "gun" written in
        // lowercase.
        if (cls.contains("tacz") || cls.contains("Gun")) return true;
        
        return false;
    }

    /**
     * Runs only for riding players. Food and drink are let through first, so a weapon check can
     * never block eating. Grenades are tested before other weapons so they get the warning. A
     * splash potion fails isFoodOrDrink and is then caught by isWeaponOrShootable.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.getVehicle() == null) return;
        
        ItemStack stack = event.getItemStack();
        if (isFoodOrDrink(stack)) return; // Allow eating/drinking in vehicle
        
        if (Config.COMMON.preventVehiclePassengerGrenades.get() && isGrenade(stack)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            // The event fires on both logical sides. The message is sent only from the client-side
            // call, and the true argument shows it on the action bar instead of in chat.
            if (player.level().isClientSide) {
                player.displayClientMessage(Component.literal("§cНельзя кидать гранаты из техники"), true);
            }
            return;
        }
        
        if (Config.COMMON.preventVehiclePassengerShooting.get() && isWeaponOrShootable(stack)) {
            event.setCanceled(true);
            // Weapons are cancelled with no message, unlike grenades.
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    /**
     * Right-clicking a block with a grenade would otherwise start the throw through the block
     * path, so grenades are blocked here too. No food exemption is needed because food and drink
     * never reach a cancel here.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (player.getVehicle() == null) return;
        
        ItemStack stack = event.getItemStack();
        if (Config.COMMON.preventVehiclePassengerGrenades.get() && isGrenade(stack)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            if (player.level().isClientSide) {
                player.displayClientMessage(Component.literal("§cНельзя кидать гранаты из техники"), true);
            }
        }
    }

    /**
     * Cancelling Start stops a grenade's use from beginning. The Tick and Stop handlers below
     * cover a use already in progress, for example one begun before mounting.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUseItemStart(LivingEntityUseItemEvent.Start event) {
        if (!Config.COMMON.preventVehiclePassengerGrenades.get()) return;
        if (event.getEntity() instanceof Player player && player.getVehicle() != null) {
            if (isGrenade(event.getItem())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Cancelling a tick ends a grenade use that is still running while the player rides.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUseItemTick(LivingEntityUseItemEvent.Tick event) {
        if (!Config.COMMON.preventVehiclePassengerGrenades.get()) return;
        if (event.getEntity() instanceof Player player && player.getVehicle() != null) {
            if (isGrenade(event.getItem())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Cancelling Stop blocks the release action of a charged grenade throw.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUseItemStop(LivingEntityUseItemEvent.Stop event) {
        if (!Config.COMMON.preventVehiclePassengerGrenades.get()) return;
        if (event.getEntity() instanceof Player player && player.getVehicle() != null) {
            if (isGrenade(event.getItem())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Blocks every direct attack by a riding player. It is controlled by the shooting flag, not by
     * a setting of its own.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttackEntity(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
        if (!Config.COMMON.preventVehiclePassengerShooting.get()) return;
        if (event.getEntity().getVehicle() != null) {
            event.setCanceled(true);
        }
    }

    /**
     * Only damage to players is scaled. Either the direct entity or the causing entity may be the
     * rocket. For example, a scale of 0.5 turns 20 incoming damage into 10, and a scale of 1.0
     * leaves it unchanged.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingIncomingDamage(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        
        DamageSource source = event.getSource();
        Entity directEntity = source.getDirectEntity();
        Entity causingEntity = source.getEntity();
        
        if (isRpgRocket(directEntity) || isRpgRocket(causingEntity)) {
            double scale = Config.COMMON.rpgPlayerDamageScale.get();
            event.setAmount((float)(event.getAmount() * scale));
        }
    }

    /**
     * Null gives false, which covers damage sources that have no entity.
     */
    public static boolean isRpgRocket(Entity entity) {
        if (entity == null) return false;
        return getRpgRocketTypes().contains(entity.getType());
    }

    /**
     * Null means the set hasn't been built yet. It is cleared on tag reload. Building takes no
     * lock, so two first calls at once may each build a set; the contents are the same and the
     * last write wins.
     */
    private static volatile Set<EntityType<?>> rpgRocketTypeCache = null;

    /**
     * IDs missing from the registry are skipped. If neither rocket type exists, an empty set is
     * cached, and from then on no damage is scaled until the next tag reload.
     */
    private static Set<EntityType<?>> getRpgRocketTypes() {
        Set<EntityType<?>> cache = rpgRocketTypeCache;
        if (cache != null) return cache;
        
        cache = new HashSet<>();
        BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse("superbwarfare:rpg_rocket_standard"))
                .ifPresent(cache::add);
        BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse("superbwarfare:rpg_rocket_tbg"))
                .ifPresent(cache::add);
        
        // The set is published only after it is filled, so anyone reading the volatile field never
        // sees a partial set.
        rpgRocketTypeCache = cache;
        return cache;
    }

    /**
     * Both interact variants go through the same check at HIGHEST priority, so a blocked item is
     * stopped before lower-priority handlers or the entity's own interaction run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (handleDroneInteract(event.getEntity(), event.getItemStack(), event.getTarget())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (handleDroneInteract(event.getEntity(), event.getItemStack(), event.getTarget())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    /**
     * Returns true when the interaction should be blocked. Every check before the last one allows
     * it. For example, holding a mortar shell while standing gives false, and holding a stone
     * block while standing gives true plus a warning.
     */
    private static boolean handleDroneInteract(Player player, ItemStack stack, Entity target) {
        if (!Config.COMMON.restrictDroneAttachments.get()) return false;
        if (!(target instanceof DroneEntity)) return false;
        if (stack.isEmpty()) return false;

        // Allow Monitor item
        ResourceLocation itemKey = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The full namespaced ID is compared, so only this exact item is exempt.
        if (itemKey != null && itemKey.toString().equals("superbwarfare:monitor")) {
            return false;
        }

        // Do not restrict interaction while crouching
        if (player.isCrouching()) {
            return false;
        }

        // Verify if item is a mortar shell or RGO grenade
        if (!isAllowedDroneItem(stack)) {
            if (player.level().isClientSide) {
                player.displayClientMessage(Component.literal("§cМожно ставить только снаряд миномёта или РГО гранаты"), true);
            }
            // Blocked, with the warning shown only from the client-side call.
            return true;
        }

        return false;
    }

    /**
     * Registry contents can change on reload, so both caches are dropped and rebuilt on their next
     * use. The attachment map is then pruned against the rebuilt allowed set.
     */
    @SubscribeEvent
    public static void onTagsUpdated(net.neoforged.neoforge.event.TagsUpdatedEvent event) {
        rpgRocketTypeCache = null;
        allowedDroneItemCache = null;
        scrubDroneAttachments();
    }

    /**
     * Reads the public static DRONE_ATTACHMENT field by reflection and expects a Map keyed by item
     * ID strings. Entries for items outside the allowed set are removed, and keys that aren't
     * strings are left alone. An ID missing from the registry resolves to the registry's default
     * item, which is outside the set, so that entry is removed too. A key that can't be parsed
     * throws before any removal, and the catch then leaves the map unchanged.
     */
    public static void scrubDroneAttachments() {
        if (!Config.COMMON.restrictDroneAttachments.get()) return;
        try {
            // Use reflection to fetch CustomData.DRONE_ATTACHMENT field
            Class<?> customDataClass = Class.forName("com.atsuishio.superbwarfare.data.CustomData");
            java.lang.reflect.Field field = customDataClass.getField("DRONE_ATTACHMENT");
            Object droneAttachmentMap = field.get(null);
            
            if (droneAttachmentMap instanceof java.util.Map<?, ?> map) {
                java.util.List<String> keysToRemove = new java.util.ArrayList<>();
                for (Object keyObj : map.keySet()) {
                    if (keyObj instanceof String key) {
                        // Remove registered items that are not allowed
                        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(key));
                        if (item != null && !isAllowedDroneItem(item.getDefaultInstance())) {
                            keysToRemove.add(key);
                        }
                    }
                }
                // Keys are removed only after the loop, because removing while iterating keySet
                // would throw ConcurrentModificationException.
                for (String key : keysToRemove) {
                    map.remove(key);
                }
                
            }
        } catch (Throwable ignored) {
            // Reflection failures are ignored
        }
    }

    /**
     * Follows the same lifecycle as the rocket cache: it is null until first use and reset on tag
     * reload.
     */
    private static volatile Set<Item> allowedDroneItemCache = null;

    public static boolean isAllowedDroneItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        return isAllowedDroneItem(stack.getItem());
    }

    public static boolean isAllowedDroneItem(Item item) {
        if (item == null) return false;
        return getAllowedDroneItems().contains(item);
    }

    /**
     * Starts from two exact IDs, then scans every registered item key once per rebuild. Any path
     * containing either substring counts, so an ID such as othermod:big_mortar_shell would also be
     * allowed.
     */
    private static Set<Item> getAllowedDroneItems() {
        Set<Item> cache = allowedDroneItemCache;
        if (cache != null) return cache;
        
        cache = new HashSet<>();
        
        // Add specific items if they exist
        BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse("superbwarfare:mortar_shell")).ifPresent(cache::add);
        BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse("superbwarfare:rgo_grenade")).ifPresent(cache::add);
        
        // Scan all items for paths containing "mortar_shell" or "rgo_grenade"
        for (ResourceLocation loc : BuiltInRegistries.ITEM.keySet()) {
            String path = loc.getPath();
            if (path.contains("mortar_shell") || path.contains("rgo_grenade")) {
                BuiltInRegistries.ITEM.getOptional(loc).ifPresent(cache::add);
            }
        }
        
        allowedDroneItemCache = cache;
        return cache;
    }

    /**
     * LOW priority lets earlier handlers set the strength first. A multiplier of zero or less
     * cancels the knockback, 1.0 leaves it untouched, and 0.5 turns a strength of 0.4 into 0.2.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingKnockBack(net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent event) {
        if (event.getEntity() instanceof Player) {
            double multiplier = Config.COMMON.playerKnockbackMultiplier.get();
            if (multiplier <= 0.0) {
                event.setCanceled(true);
            } else if (multiplier != 1.0) {
                event.setStrength((float)(event.getStrength() * multiplier));
            }
        }
    }

    /**
     * Passes the server to the data loader at HIGHEST priority, ahead of lower-priority listeners
     * for the same event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onServerAboutToStart(net.neoforged.neoforge.event.server.ServerAboutToStartEvent event) {
        fun.velrivio.ciricsbw.data.CustomDataLoader.onServerAboutToStart(event.getServer());
    }

    @SubscribeEvent
    public static void onRegisterCommands(net.neoforged.neoforge.event.RegisterCommandsEvent event) {
        fun.velrivio.ciricsbw.command.ModCommands.register(event.getDispatcher());
    }

    /**
     * Pickup is denied once the count already reaches the maximum. For example, with a max of 1
     * and one heavy weapon held, the count is 1, so a second one stays on the ground. Creative
     * players are skipped unless the restrict flag is on, and items that aren't heavy weapons are
     * never affected.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onItemPickup(net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent.Pre event) {
        if (!Config.COMMON.limitHeavyWeapons.get()) return;
        
        Player player = event.getPlayer();
        // Check CreativeMode restrict config
        if (player.isCreative() && !Config.COMMON.restrictCreativeHeavyWeapons.get()) return;
        
        ItemStack stack = event.getItemEntity().getItem();
        if (fun.velrivio.ciricsbw.util.HeavyWeaponLimiter.isHeavyWeapon(stack)) {
            int count = fun.velrivio.ciricsbw.util.HeavyWeaponLimiter.countHeavyWeapons(player, true);
            if (count >= Config.COMMON.maxHeavyWeapons.get()) {
                // Deny pickup
                event.setCanPickup(net.neoforged.neoforge.common.util.TriState.FALSE);
                // The message is debounced, so a player standing on the item doesn't get it on
                // every pickup attempt.
                fun.velrivio.ciricsbw.util.HeavyWeaponLimiter.sendDebouncedMessage(player, "§cВы не можете нести более одного тяжёлого оружия!");
            }
        }
    }

    /**
     * Enforcement runs every tick on the server only. This catches heavy weapons that arrive by
     * routes other than pickup.
     */
    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!Config.COMMON.limitHeavyWeapons.get()) return;
        if (event.getEntity() instanceof Player player) {
            if (player.level().isClientSide) return;
            fun.velrivio.ciricsbw.util.HeavyWeaponLimiter.enforceLimit(player);
        }
    }

    /**
     * Runs on the server only. A wreck whose time has run out is cancelled so it never joins the
     * level, and any other wreck is registered, including ones loaded again from saved chunks.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoinLevel(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;

        Entity entity = event.getEntity();
        if (VehicleWreckManager.isWreck(entity)) {
            if (VehicleWreckManager.checkAndDespawnIfExpired(entity)) {
                event.setCanceled(true);
            } else {
                VehicleWreckManager.registerWreck(entity);
            }
        }
    }

    /**
     * Wreck timing is advanced once per server tick, after the tick's work.
     */
    @SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        VehicleWreckManager.onServerTick(event.getServer());
    }

    /**
     * Adds a grey line to the tooltips of the two mine items only. It shows only when the delay
     * feature is on and the configured delay in seconds is positive, and that number is passed
     * into the translated text.
     */
    @SubscribeEvent
    public static void onItemTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
        if (!Config.COMMON.enableAntiTankMineArmingDelay.get()) {
            return;
        }

        ItemStack stack = event.getItemStack();
        Item item = stack.getItem();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) {
            return;
        }

        String itemId = id.toString();
        if (!"superbwarfare:tm_62".equals(itemId) && !"superbwarfare:ptkm_1r".equals(itemId)) {
            return;
        }

        int delaySeconds = Config.COMMON.antiTankMineArmingDelaySeconds.get();
        if (delaySeconds <= 0) {
            return;
        }

        event.getToolTip().add(
                Component.translatable("tooltip.ciricsbw.anti_tank_mine_arming_delay", delaySeconds)
                        .withStyle(net.minecraft.ChatFormatting.GRAY)
        );
    }
}
