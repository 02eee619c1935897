/*
 * Runs the heavy-weapon limit and the vehicle-inventory options against a real booted server
 * through Host. Each test keeps its players and vehicles in its own x band between 3000 and 4000,
 * so cleanUp can wipe them afterwards. A test gives a player heavy items from some source. It then
 * either makes the player walk over a stack through touch, or ticks the server once, and checks
 * what stayed, what was dropped nearby and what message arrived. Options change only inside
 * Host.with, so every config value is put back even when an assertion fails.
 */
package fun.velrivio.ciricsbw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModDamageTypes;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.inventory.menu.AbstractVehicleContainerMenu;
import com.tacz.guns.TaczStandIn;
import com.tacz.guns.item.ModernKineticGunItem;

import fun.velrivio.ciricsbw.util.HeavyWeaponLimiter;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

class InventoryLimitTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    /**
     * The two rocket-carrying vehicle types the launcher checks loop over; tests spawn TYPE_63 at
     * z 30 and the other at z 60 so their boxes and drops stay apart.
     */
    private static final List<EntityType<? extends VehicleEntity>> LAUNCHERS = List.of(ModEntities.TYPE_63, ModEntities.SODAYO_PICK_UP_ROCKET);

    @AfterEach
    void cleanUp() {
        // Discards every entity in the band all tests use. Without this, items dropped by one test
        // would appear in the next test's dropped() lists.
        Host.level().getEntities((Entity) null, new AABB(3000, -100, -1000, 4000, 400, 1000), e -> true).forEach(Entity::discard);
        // Also takes the test players off the server's player list; the half-open x range matches
        // the box above.
        Host.server().getPlayers().removeIf(p -> p.getX() >= 3000 && p.getX() < 4000);
    }

    private static ItemStack stack(Supplier<Item> item) {
        return new ItemStack(item.get());
    }

    /**
     * Bundles can hold bundles, which everySourceCounts uses to hide an RPG two bundles deep.
     */
    private static ItemStack bundle(ItemStack... inside) {
        ItemStack bundle = new ItemStack(Items.BUNDLE);
        bundle.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(inside)));
        return bundle;
    }

    /**
     * The gun id decides whether the TaCZ gun counts as heavy;
     * restrictTaczRpgOffLeavesTaczGunsFree shows rpg7 and carl_gustav stop counting when
     * restrictTaczRpg is off.
     */
    private static ItemStack tacz(String gunId) {
        return ModernKineticGunItem.create(TaczStandIn.MODERN_KINETIC_GUN, gunId);
    }

    /**
     * Lays the stack at the player's feet with no pickup delay and ticks the server, in which the
     * player walks into it; true when it left the ground.
     */
    private static boolean touch(Player player, ItemStack stack) {
        // Spawning at the player's exact position puts the item inside the player's box, so a
        // single tick is enough for a pickup attempt.
        ItemEntity item = new ItemEntity(Host.level(), player.getX(), player.getY(), player.getZ(), stack);
        // Without a zero delay, the default pickup delay would keep any stack on the ground, and
        // touch would return false whatever the limit says.
        item.setPickUpDelay(0);
        Host.level().addFreshEntity(item);
        Host.server().tickServer();
        boolean gone = item.isRemoved();
        // A refused stack is removed here after its state is read, so later dropped() calls only
        // see items the mod itself threw out.
        item.discard();
        return gone;
    }

    /**
     * Lists the item types lying within 3 blocks of the entity's box. This still works on a
     * discarded entity, as removedVehicleDropsNoInventory relies on.
     */
    private static List<Item> dropped(Entity near) {
        return Host.level().getEntitiesOfClass(ItemEntity.class, near.getBoundingBox().inflate(3), e -> true).stream().map(e -> e.getItem().getItem()).toList();
    }

    /**
     * Puts the player in front of the launcher's first barrel, looking at it.
     */
    private static void faceFirstBarrel(Player player, VehicleEntity launcher) {
        Vec3 barrel = launcher.getObbs().get(0).center();
        // The y offset subtracts the eye height so the eyes sit level with the barrel centre. The
        // player stands 2.5 blocks toward negative z, and the default rotation faces positive z,
        // toward the barrel.
        player.setPos(barrel.x, barrel.y - player.getEyePosition().subtract(player.position()).y, barrel.z - 2.5);
    }

    @Test
    void heavyWeaponPickupIsRefusedAndTheExcessDroppedEachTick() {
        ServerPlayer player = Host.player(3000, 100, 0);
        player.getInventory().items.set(0, stack(ModItems.RPG));
        // Holding one RPG, a second heavy item is refused at pickup and the limit message is sent;
        // a plain stick is still picked up.
        assertFalse(touch(player, stack(ModItems.JAVELIN)));
        assertEquals("§cВы не можете нести более одного тяжёлого оружия!", player.messages.get(0).getString());
        assertTrue(touch(player, new ItemStack(Items.STICK)));

        // Putting the javelin straight into slot 2 skips pickup. While riding, the next tick drops
        // it and keeps the earlier RPG in slot 0.
        player.startRiding(Host.spawn(ModEntities.TRUCK, 3000, 100, 0));
        player.getInventory().items.set(2, stack(ModItems.JAVELIN));
        Host.server().tickServer();
        assertEquals(List.of(ModItems.JAVELIN.get()), dropped(player));
        assertTrue(player.getInventory().items.get(2).isEmpty());
        assertTrue(player.getInventory().items.get(0).is(ModItems.RPG.get()));
    }

    @Test
    void everySourceCounts() {
        // A container stack whose block-entity data names the type_63 entity; the source list
        // below expects it to count as one heavy weapon.
        CompoundTag entity = new CompoundTag();
        entity.putString("id", "superbwarfare:type_63");
        CompoundTag data = new CompoundTag();
        data.put("Entity", entity);
        ItemStack container = stack(ModItems.CONTAINER);
        container.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(data));
        // Six places a heavy weapon can sit, each giving the player exactly one: a nested bundle,
        // Curios slot 1, the cursor, armor slot 2, the offhand as a TaCZ gun, and the container.
        List<Consumer<Player>> sources = List.of(
                p -> p.getInventory().items.set(5, bundle(bundle(stack(ModItems.RPG)))),
                p -> CuriosApi.getCuriosInventory(p).orElseThrow().getEquippedCurios().setStackInSlot(1, stack(ModItems.RPG)),
                p -> p.containerMenu.setCarried(stack(ModItems.IGLA_9K38)),
                p -> p.getInventory().armor.set(2, stack(ModItems.RPG)),
                p -> p.getInventory().offhand.set(0, tacz("tacz:carl_gustav")),
                p -> p.getInventory().items.set(7, container));
        for (int i = 0; i < sources.size(); i++) {
            // Players stand 10 blocks apart in z, so the 3-block search of dropped() never sees
            // another iteration's items.
            ServerPlayer player = Host.player(3100, 100, i * 10);
            sources.get(i).accept(player);
            assertFalse(touch(player, stack(ModItems.RPG)), "source " + i);
            // Forcing a second RPG into the selected hotbar slot makes two heavy weapons. One tick
            // must drop exactly one, and it must come from the other source, since the main hand
            // keeps its RPG.
            player.getInventory().selected = 3;
            player.getInventory().items.set(3, stack(ModItems.RPG));
            Host.server().tickServer();
            assertEquals(1, dropped(player).size(), "source " + i);
            assertTrue(player.getMainHandItem().is(ModItems.RPG.get()));
        }
    }

    @Test
    void ammoIsNeverCounted() {
        // The rocket id is listed as heavy here, yet a player with 8 rockets may still pick up an
        // RPG.
        Host.with(Config.COMMON.heavyWeaponItems, List.of("superbwarfare:rpg_rocket_standard"), () -> {
            ServerPlayer player = Host.player(3200, 100, 0);
            player.getInventory().items.set(0, new ItemStack(ModItems.RPG_ROCKET_STANDARD.get(), 8));
            assertTrue(touch(player, stack(ModItems.RPG)));
        });
    }

    @Test
    void creativePlayersAreExempt() {
        ServerPlayer player = Host.player(3300, 100, 0);
        player.setCreative(true);
        player.getInventory().items.set(0, stack(ModItems.RPG));
        // In creative mode a second RPG is picked up, and the tick drops nothing.
        assertTrue(touch(player, stack(ModItems.RPG)));
        Host.server().tickServer();
        assertEquals(List.of(), dropped(player));

        VehicleEntity truck = Host.spawn(ModEntities.TRUCK, 3300, 100, 10);
        truck.setItem(0, stack(ModItems.JAVELIN));
        // The vehicle-inventory lock is lifted only for this quick move, which moves the truck's
        // javelin into the creative player's inventory.
        Host.with(Config.COMMON.lockVehicleInventory, false, () -> {
            truck.openMenu(player);
            player.containerMenu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        });
        assertTrue(truck.getItem(0).isEmpty());

        // With the creative exemption turned off, three heavy items (two RPGs and the javelin)
        // against a limit of one leave two dropped stacks.
        Host.with(Config.COMMON.restrictCreativeHeavyWeapons, true, Host.server()::tickServer);
        assertEquals(2, dropped(player).size());
    }

    @Test
    void theDropOrderKeepsTheMainHand() {
        // Sticks are made heavy for this test. The javelin in slot 0 plus 3 sticks in the selected
        // slot 4 go over the limit. After one tick the main hand keeps a single stick, and two
        // stacks lie on the ground: the other sticks and the javelin. The message then carries the
        // extra clause about dropped weapons.
        Host.with(Config.COMMON.heavyWeaponItems, List.of("minecraft:stick"), () -> {
            ServerPlayer player = Host.player(3400, 100, 0);
            player.getInventory().items.set(0, stack(ModItems.JAVELIN));
            player.getInventory().selected = 4;
            player.getInventory().items.set(4, new ItemStack(Items.STICK, 3));
            Host.server().tickServer();
            assertEquals(1, player.getMainHandItem().getCount());
            assertTrue(player.getInventory().items.get(0).isEmpty());
            List<Item> dropped = dropped(player);
            assertEquals(2, dropped.size());
            assertTrue(dropped.containsAll(List.of(Items.STICK, ModItems.JAVELIN.get())));
            assertEquals("§cВы не можете нести более одного тяжёлого оружия! Лишнее оружие сброшено.", player.messages.get(0).getString());
        });
    }

    @Test
    void aBundleOverTheLimitGivesUpOnlyItsExcess() {
        // Runs once with the bundle in the main hand (slot 0) and once without. Either way the
        // bundle gives up only the javelin and keeps the RPG, leaving a count of 1.
        for (int selected : List.of(0, 1)) {
            ServerPlayer player = Host.player(3450, 100, selected * 10);
            player.getInventory().selected = selected;
            player.getInventory().items.set(0, bundle(stack(ModItems.RPG), stack(ModItems.JAVELIN)));
            Host.server().tickServer();
            assertEquals(List.of(ModItems.JAVELIN.get()), dropped(player), "main hand " + (selected == 0));
            assertEquals(1, HeavyWeaponLimiter.countHeavyWeapons(player));
        }
    }

    @Test
    void everyClickTypeIsRefusedAtTheLimit() {
        // The lock is off so clicks reach the vehicle menu, and sticks are heavy. The player
        // already holds one stick, so any stick moving in from the truck's 5 goes over the limit.
        Host.with(Config.COMMON.lockVehicleInventory, false, () -> Host.with(Config.COMMON.heavyWeaponItems, List.of("minecraft:stick"), () -> {
            ServerPlayer player = Host.player(3500, 100, 0);
            player.getInventory().items.set(0, new ItemStack(Items.STICK));
            VehicleEntity truck = Host.spawn(ModEntities.TRUCK, 3500, 100, 10);
            truck.setItem(0, new ItemStack(Items.STICK, 5));
            truck.openMenu(player);
            AbstractContainerMenu menu = player.containerMenu;
            // Quick move, a swap into hotbar 1 and a plain pickup are all refused, leaving the
            // cursor empty.
            menu.clicked(0, 0, ClickType.QUICK_MOVE, player);
            menu.clicked(0, 1, ClickType.SWAP, player);
            menu.clicked(0, 0, ClickType.PICKUP, player);
            assertTrue(menu.getCarried().isEmpty());
            // A stick on the cursor neither goes into the own inventory nor gathers the vehicle's.
            menu.setCarried(new ItemStack(Items.STICK));
            // Both a left click and a gather-all with the stick on the cursor are refused; the
            // counts below show nothing moved either way.
            menu.clicked(20, 0, ClickType.PICKUP, player);
            menu.clicked(20, 0, ClickType.PICKUP_ALL, player);
            assertEquals(1, menu.getCarried().getCount());
            assertEquals(5, truck.getItem(0).getCount());
            assertTrue(player.getInventory().items.get(1).isEmpty() && player.getInventory().items.get(2).isEmpty());
            // Five clicks were refused above, and the menu was resynced once for each.
            assertEquals(5, menu.remoteSyncs);
        }));
    }

    @Test
    void restrictTaczRpgOffLeavesTaczGunsFree() {
        // With restrictTaczRpg off, three TaCZ launchers (two held, one picked up) trigger neither
        // a refusal nor a drop.
        Host.with(Config.COMMON.restrictTaczRpg, false, () -> {
            ServerPlayer player = Host.player(3550, 100, 0);
            player.getInventory().items.set(0, tacz("tacz:rpg7"));
            player.getInventory().items.set(1, tacz("tacz:carl_gustav"));
            assertTrue(touch(player, tacz("tacz:javelin")));
            Host.server().tickServer();
            assertEquals(List.of(), dropped(player));
        });
    }

    @Test
    void lockedVehicleInventoryKeepsItsItems() {
        // The lock is on by default here. Iron sits in both the player's inventory and truck slot
        // 0, so any movement would show up in the counts below.
        ServerPlayer player = Host.player(3600, 100, 0);
        player.getInventory().items.set(0, new ItemStack(Items.IRON_INGOT, 4));
        VehicleEntity truck = Host.spawn(ModEntities.TRUCK, 3600, 100, 10);
        truck.setItem(0, new ItemStack(Items.IRON_INGOT, 4));
        truck.openMenu(player);
        AbstractContainerMenu menu = player.containerMenu;
        menu.clicked(0, 0, ClickType.PICKUP, player);
        menu.clicked(0, 1, ClickType.SWAP, player);
        menu.clicked(18, 0, ClickType.QUICK_MOVE, player);
        assertTrue(menu.quickMoveStack(player, 0).isEmpty());
        // Every route in or out of the locked inventory refuses: shift-move, dragging, taking from
        // a slot, placing and taking on the container.
        assertFalse(menu.canDragTo(menu.slots.get(1)) || menu.slots.get(0).mayPickup(player));
        assertFalse(truck.canPlaceItem(1, new ItemStack(Items.STICK)) || truck.canTakeItem(0));
        // Slot 18 holds the player's own iron, which can still be lifted. Gathering with it on the
        // cursor does not pull in the truck's 4.
        menu.clicked(18, 0, ClickType.PICKUP, player);
        menu.clicked(18, 0, ClickType.PICKUP_ALL, player);
        assertEquals(4, menu.getCarried().getCount());
        assertEquals(4, truck.getItem(0).getCount());
        assertTrue(truck.getItem(1).isEmpty() && player.getInventory().items.get(1).isEmpty());

        // On a launcher, neither a rocket in hand nor an empty hand at the first barrel does
        // anything. Each returns PASS, loads or unloads nothing and does not mount, unlike
        // everythingMovesWithTheOptionsOff, where both return SUCCESS.
        for (EntityType<? extends VehicleEntity> type : LAUNCHERS) {
            VehicleEntity launcher = Host.spawn(type, 3600, 100, type == ModEntities.TYPE_63 ? 30 : 60);
            launcher.setItem(0, stack(ModItems.MEDIUM_ROCKET));
            player.setItemInHand(MAIN, stack(ModItems.MEDIUM_ROCKET));
            assertEquals(InteractionResult.PASS, player.interactOn(launcher, MAIN));
            player.setItemInHand(MAIN, ItemStack.EMPTY);
            faceFirstBarrel(player, launcher);
            assertEquals(InteractionResult.PASS, player.interactOn(launcher, MAIN));
            assertEquals(1, launcher.getItem(0).getCount());
            assertTrue(launcher.getItem(1).isEmpty() && player.getVehicle() == null);
        }
    }

    @Test
    void disabledContainerMenuDoesNotOpen() {
        // Sneak-interacting and calling the screen opener directly both leave the player's own
        // inventory menu as the open one.
        ServerPlayer player = Host.player(3700, 100, 0);
        VehicleEntity truck = Host.spawn(ModEntities.TRUCK, 3700, 100, 10);
        Host.with(Config.COMMON.disableVehicleContainerMenu, true, () -> {
            player.setShiftKeyDown(true);
            player.interactOn(truck, MAIN);
            truck.openCustomInventoryScreen(player);
        });
        assertSame(player.inventoryMenu, player.containerMenu);
    }

    @Test
    void removedVehicleDropsNoInventory() {
        VehicleEntity truck = Host.spawn(ModEntities.TRUCK, 3750, 100, 0);
        // Four iron ingots in slot 3 must not end up on the ground when the truck is discarded.
        truck.setItem(3, new ItemStack(Items.IRON_INGOT, 4));
        truck.discard();
        assertEquals(List.of(), dropped(truck));
    }

    @Test
    void vehiclesCollectNothing() {
        // A riding player picks up iron into their own slot 0 rather than the truck. A pig killed
        // by vehicle-strike damage drops its stick on the ground, and the truck stays empty.
        ServerPlayer player = Host.player(3800, 100, 0);
        VehicleEntity truck = Host.spawn(ModEntities.TRUCK, 3800, 100, 0);
        player.startRiding(truck);
        assertTrue(touch(player, new ItemStack(Items.IRON_INGOT)));
        assertTrue(player.getInventory().items.get(0).is(Items.IRON_INGOT));
        LivingEntity pig = Host.spawn(EntityType.PIG, 3800, 100, 20);
        pig.setItemInHand(MAIN, new ItemStack(Items.STICK));
        pig.hurt(ModDamageTypes.causeVehicleStrikeDamage(null, truck, player), 100.0F);
        assertEquals(List.of(Items.STICK), dropped(pig));
        assertTrue(truck.getItem(0).isEmpty());
    }

    @Test
    void everythingMovesWithTheOptionsOff() {
        // With the lock off, the truck opens its real container menu, and quick-moving its 4 iron
        // lands in the player's slot 0.
        ServerPlayer player = Host.player(3900, 100, 0);
        VehicleEntity truck = Host.spawn(ModEntities.TRUCK, 3900, 100, 0);
        truck.setItem(0, new ItemStack(Items.IRON_INGOT, 4));
        Host.with(Config.COMMON.lockVehicleInventory, false, () -> {
            truck.openMenu(player);
            assertInstanceOf(AbstractVehicleContainerMenu.class, player.containerMenu);
            player.containerMenu.clicked(0, 0, ClickType.QUICK_MOVE, player);
            assertEquals(4, player.getInventory().items.get(0).getCount());
            for (EntityType<? extends VehicleEntity> type : LAUNCHERS) {
                VehicleEntity launcher = Host.spawn(type, 3900, 100, type == ModEntities.TYPE_63 ? 30 : 60);
                player.setItemInHand(MAIN, stack(ModItems.MEDIUM_ROCKET));
                // With the launcher options off, loading a rocket and unloading it from the first
                // barrel both succeed.
                assertEquals(InteractionResult.SUCCESS, player.interactOn(launcher, MAIN));
                assertTrue(player.getMainHandItem().isEmpty() && !launcher.getItem(0).isEmpty());
                faceFirstBarrel(player, launcher);
                assertEquals(InteractionResult.SUCCESS, player.interactOn(launcher, MAIN));
                assertTrue(launcher.getItem(0).isEmpty());
            }
        });

        // Emptying slot 0 lets the check after the block show that the picked-up iron went to the
        // truck, not the player.
        player.getInventory().items.set(0, ItemStack.EMPTY);
        // With pickup prevention off, the riding player's iron goes to truck slot 0 and the pig's
        // stick to slot 1, leaving nothing on the ground.
        Host.with(Config.COMMON.preventVehicleItemPickup, false, () -> {
            player.startRiding(truck);
            touch(player, new ItemStack(Items.IRON_INGOT));
            LivingEntity pig = Host.spawn(EntityType.PIG, 3900, 100, 20);
            pig.setItemInHand(MAIN, new ItemStack(Items.STICK));
            pig.hurt(ModDamageTypes.causeVehicleStrikeDamage(null, truck, player), 100.0F);
            assertEquals(List.of(), dropped(pig));
        });
        assertTrue(player.getInventory().items.get(0).isEmpty());
        assertTrue(truck.getItem(0).is(Items.IRON_INGOT) && truck.getItem(1).is(Items.STICK));

        // With drop prevention off, discarding the truck spills its two stacks.
        Host.with(Config.COMMON.preventVehicleInventoryDrop, false, truck::discard);
        assertEquals(2, dropped(truck).size());
    }
}
