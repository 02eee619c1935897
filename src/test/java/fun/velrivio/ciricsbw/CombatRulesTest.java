/*
 * Checks the combat rules on a booted test server. Players riding a truck cannot throw grenades,
 * fire SBW or TACZ guns, use other weapons or punch, but can still drink. Players with the
 * persistent "playerrevive:bleeding" flag cannot fire, and for TACZ only the server side is
 * checked. One config option turns off each rule. RPG rockets deal less damage and a smaller blast
 * to players, and player knockback is scaled by a multiplier. Each test uses its own x position
 * inside REGION, and Host.clear runs on REGION after every test so the entity counts see only that
 * test's entities.
 */
package fun.velrivio.ciricsbw;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.ShootParameters;
import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import com.tacz.guns.TaczStandIn;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.item.ModernKineticGunItem;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.LogicalSide;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CombatRulesTest {
    /**
     * Every test places its trucks, pigs and shells at x between 2000 and 2460, so they fall
     * inside this box for both count and the after-each clear.
     */
    private static final AABB REGION = new AABB(2000, -64, -50, 2500, 320, 50);
    /**
     * One TACZ gun stack with id "tacz:ak47" is shared by every test; TACZ_GUN is that stack's
     * item, so shoot and melee can be called on it directly.
     */
    private static final ItemStack TACZ = ModernKineticGunItem.create(TaczStandIn.MODERN_KINETIC_GUN, "tacz:ak47");
    private static final ModernKineticGunItem TACZ_GUN = (ModernKineticGunItem) TaczStandIn.MODERN_KINETIC_GUN;
    private static final Config.Common C = Config.COMMON;

    @BeforeAll
    static void boot() {
        Host.server();
    }

    @AfterEach
    void clear() {
        Host.clear(REGION);
    }

    /**
     * Adds the truck to the level before mounting, then gives the player a fresh one-item stack.
     * Returning T lets a LocalPlayer caller keep its client type.
     */
    private static <T extends Player> T ride(T player, double x, Item held) {
        Entity truck = ModEntities.TRUCK.create(player.level());
        truck.setPos(x, 64, 0);
        player.level().addFreshEntity(truck);
        player.startRiding(truck);
        player.setItemInHand(MAIN_HAND, new ItemStack(held));
        return player;
    }

    /**
     * Counts entities of exactly this type inside REGION only, so other tests' areas do not affect
     * the result.
     */
    private static int count(EntityType<?> type) {
        return Host.level().getEntitiesOfClass(Entity.class, REGION, e -> e.getType() == type).size();
    }

    /**
     * Fires the held SBW gun through canShoot and each of the three shoot overloads; true when it may shoot.
     */
    private static boolean fire(Entity shooter, ItemStack stack) {
        GunItem gun = (GunItem) stack.getItem();
        GunData data = GunData.from(stack);
        gun.shoot(data, shooter, 2, true, UUID.randomUUID());
        gun.shoot(data, shooter, 2, true, UUID.randomUUID(), Vec3.ZERO);
        gun.shoot(new ShootParameters(shooter, data, 2, null));
        // Only canShoot decides the return value; the three shoot calls show up as projectiles,
        // for example three PROJECTILE entities for the pig in nonPlayersAreUntouched.
        return gun.canShoot(data, shooter);
    }

    @Test
    void grenadesCannotBeThrownFromVehicles() {
        // A mounted player holding a grenade gets FAIL from both the air use and the block use,
        // and startUsingItem does not start a use.
        Player p = ride(Host.player(0, 0, 0), 2000, ModItems.HAND_GRENADE.get());
        assertEquals(InteractionResult.FAIL, p.useItem(MAIN_HAND));
        assertEquals(InteractionResult.FAIL, p.useItemOn(MAIN_HAND, new BlockHitResult(p.position(), p.blockPosition().below(), false)));
        p.startUsingItem(MAIN_HAND);
        assertFalse(p.isUsingItem());

        // A throw wound up before mounting can neither go on nor be released.
        Entity truck = p.getVehicle();
        // Dismount, start the throw on foot, then remount: the Stop event for that use, with 10
        // ticks of duration, must be canceled, and one server tick then drops the use.
        p.stopRiding();
        p.useItem(MAIN_HAND);
        p.startRiding(truck);
        assertTrue(NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(p, p.getUseItem(), 10)).isCanceled());
        Host.server().tickServer();
        assertFalse(p.isUsingItem());

        // For each of the three grenade kinds, use fails and a release with 0 ticks left does not
        // consume the stack, which keeps its count of 1.
        for (Item grenade : List.of(ModItems.HAND_GRENADE.get(), ModItems.RGO_GRENADE.get(), ModItems.M18_SMOKE_GRENADE.get())) {
            ItemStack stack = new ItemStack(grenade);
            p.setItemInHand(MAIN_HAND, stack);
            assertEquals(InteractionResult.FAIL, grenade.use(p.level(), p, MAIN_HAND).getResult());
            grenade.releaseUsing(stack, p.level(), p, 0);
            assertEquals(1, stack.getCount());
        }
        // None of the steps above may have spawned a hand grenade entity.
        assertEquals(0, count(ModEntities.HAND_GRENADE));

        // A client-side rider gets exactly one chat message, the red-formatted refusal, and
        // nothing else.
        LocalPlayer client = ride(new LocalPlayer(Minecraft.getInstance().level, "Client"), 2000, ModItems.HAND_GRENADE.get());
        client.useItem(MAIN_HAND);
        assertEquals(List.of("§cНельзя кидать гранаты из техники"), client.messages.stream().map(m -> m.getString()).toList());
    }

    @Test
    void foodAndDrinkPassWhileGrenadesAreBlocked() {
        // A potion drunk while riding still gives CONSUME and starts the use, so the grenade block
        // does not catch every usable item.
        Player p = ride(Host.player(0, 0, 0), 2050, Items.POTION);
        assertEquals(InteractionResult.CONSUME, p.useItem(MAIN_HAND));
        assertTrue(p.isUsingItem());
    }

    @Test
    void sbwGunsTaczGunsAndMeleeAreBlockedFromVehicles() {
        Player p = ride(Host.player(0, 0, 0), 2100, ModItems.AK_47.get());
        // The pig stands one block away at x 2101 so the punch and the TACZ melee can reach it;
        // its 20 health must stay untouched.
        LivingEntity pig = Host.spawn(EntityType.PIG, 2101, 64, 0);
        assertEquals(InteractionResult.FAIL, p.useItem(MAIN_HAND));
        assertFalse(fire(p, p.getMainHandItem()));
        assertEquals(0, count(ModEntities.PROJECTILE));
        p.attack(pig);
        assertFalse(TACZ_GUN.shoot(p, TACZ, LogicalSide.SERVER));
        assertFalse(TACZ_GUN.melee(p, TACZ, pig));
        // Unlike the bleeding check, the vehicle rule cancels the TACZ fire event on the client
        // side as well.
        assertTrue(NeoForge.EVENT_BUS.post(new GunFireEvent(p, TACZ, LogicalSide.CLIENT)).isCanceled());
        assertEquals(20.0F, pig.getHealth());
    }

    @Test
    void eachWeaponKindIsBlocked() {
        // Bow, trident, splash potion and TACZ gun each get FAIL, and each keeps a count of 1, so
        // nothing is spent. A new player is made for each item.
        for (Item item : List.of(Items.BOW, Items.TRIDENT, Items.SPLASH_POTION, TaczStandIn.MODERN_KINETIC_GUN)) {
            Player p = ride(Host.player(0, 0, 0), 2150, item);
            assertEquals(InteractionResult.FAIL, p.useItem(MAIN_HAND), item.toString());
            assertEquals(1, p.getMainHandItem().getCount());
        }
    }

    @Test
    void bleedingPlayersCannotFireAndTaczChecksOnlyTheServer() {
        // This player is not riding, so only the bleeding flag can block it.
        Player p = Host.player(2200, 64, 0);
        p.getPersistentData().putBoolean("playerrevive:bleeding", true);
        p.setItemInHand(MAIN_HAND, new ItemStack(ModItems.AK_47.get()));
        assertEquals(InteractionResult.FAIL, p.useItem(MAIN_HAND));
        assertFalse(fire(p, p.getMainHandItem()));
        assertEquals(0, count(ModEntities.PROJECTILE));
        assertFalse(TACZ_GUN.shoot(p, TACZ, LogicalSide.SERVER));
        // The same bleeding player is allowed on the client side, because the TACZ bleeding check
        // runs only for LogicalSide.SERVER.
        assertTrue(TACZ_GUN.shoot(p, TACZ, LogicalSide.CLIENT));
    }

    @Test
    void optionsTurnEachRuleOff() {
        Host.with(C.preventVehiclePassengerGrenades, false, () -> {
            Player p = ride(Host.player(0, 0, 0), 2250, ModItems.HAND_GRENADE.get());
            // With the grenade rule off, use gives CONSUME, and one server tick followed by a
            // release spawns exactly one hand grenade.
            assertEquals(InteractionResult.CONSUME, p.getMainHandItem().use(p.level(), p, MAIN_HAND).getResult());
            Host.server().tickServer();
            p.releaseUsingItem();
            assertEquals(1, count(ModEntities.HAND_GRENADE));
        });
        Host.with(C.preventVehiclePassengerShooting, false, () -> {
            Player p = ride(Host.player(0, 0, 0), 2250, ModItems.AK_47.get());
            LivingEntity pig = Host.spawn(EntityType.PIG, 2251, 64, 0);
            assertEquals(InteractionResult.CONSUME, p.useItem(MAIN_HAND));
            // A single useItem with the shooting rule off spawns exactly one projectile.
            assertEquals(1, count(ModEntities.PROJECTILE));
            p.attack(pig);
            // The punch now lands: the pig goes from 20 to 19 health.
            assertEquals(19.0F, pig.getHealth());
            assertTrue(TACZ_GUN.shoot(p, TACZ, LogicalSide.SERVER) && TACZ_GUN.melee(p, TACZ, pig));
        });
        Player bleeding = Host.player(2260, 64, 0);
        bleeding.getPersistentData().putBoolean("playerrevive:bleeding", true);
        // A fresh AK stack is passed to the bleeding player rather than a held one, so this checks
        // only the bleeding SBW option.
        Host.with(C.bleedingShootingSbw, false, () -> assertTrue(fire(bleeding, new ItemStack(ModItems.AK_47.get()))));
        Host.with(C.bleedingShootingTacz, false, () -> assertTrue(TACZ_GUN.shoot(bleeding, TACZ, LogicalSide.SERVER)));
    }

    @Test
    void rpgRocketsHitPlayersWithLessDamageAndASmallerBlast() {
        Player p = Host.player(2300, 64, 1);
        // The pig is 3 blocks from the blast and the player 1 block; the mortar shell, with the
        // same explosion settings, takes 10 health from each.
        LivingEntity pig = Host.spawn(EntityType.PIG, 2303, 64, 0);
        FastThrowableProjectile shell = Host.spawn(ModEntities.MORTAR_SHELL, 2300, 64, 0);
        shell.setExplosion(4.0F, 10.0F);
        shell.explode();
        assertEquals(10.0F, p.getHealth());
        assertEquals(10.0F, pig.getHealth());

        FastThrowableProjectile rocket = Host.spawn(ModEntities.RPG_ROCKET_STANDARD, 2300, 64, 0);
        rocket.setExplosion(4.0F, 10.0F);
        // The rocket's blast radius is 2.0, so the pig 3 blocks away is out of reach; the player
        // takes 5 instead of 10 and drops from 10 to 5.
        assertEquals(2.0F, rocket.buildExplosion(rocket.position()).getRadius());
        rocket.explode();
        assertEquals(5.0F, p.getHealth());
        assertEquals(10.0F, pig.getHealth());
    }

    @Test
    void damageIsScaledOnceWhenBothEntitiesAreRockets() {
        Player p = Host.player(2350, 64, 1);
        FastThrowableProjectile rocket = Host.spawn(ModEntities.RPG_ROCKET_TBG, 2350, 64, 0);
        // The rocket's owner is also a rocket, yet the player takes a single halved 5, going from
        // 20 to 15.
        rocket.setOwner(Host.spawn(ModEntities.RPG_ROCKET_STANDARD, 2350, 70, 0));
        rocket.setExplosion(4.0F, 10.0F);
        rocket.explode();
        assertEquals(15.0F, p.getHealth());
    }

    @Test
    void playerKnockbackIsScaledAndZeroCancelsIt() {
        Player p = Host.player(2400, 64, 0);
        Player attacker = Host.player(2399, 64, 0);
        // Each pair is a multiplier and the expected x velocity. With 0.5, the old 1.0 is halved
        // and the scaled 0.4 × 0.5 is added, giving 0.7. With 0.0, the knockback is cancelled
        // outright and the velocity stays 1.0.
        for (double[] c : new double[][] {{0.5, 0.7}, {0.0, 1.0}}) {
            Host.with(C.playerKnockbackMultiplier, c[0], () -> {
                p.setDeltaMovement(1, 0, 0);
                attacker.attack(p);
                assertEquals(c[1], p.getDeltaMovement().x, 1.0E-6, "multiplier " + c[0]);
            });
        }
    }

    @Test
    void nonPlayersAreUntouched() {
        LivingEntity pig = Host.spawn(EntityType.PIG, 2450, 64, 0);
        // A pig riding a truck still gets the full unscaled knockback of 0.4 from rest.
        pig.startRiding(Host.spawn(ModEntities.TRUCK, 2450, 64, 0));
        Host.player(2449, 64, 0).attack(pig);
        assertEquals(0.4, pig.getDeltaMovement().x, 1.0E-6);

        ItemStack grenade = new ItemStack(ModItems.HAND_GRENADE.get());
        pig.setItemInHand(MAIN_HAND, grenade);
        pig.startUsingItem(MAIN_HAND);
        Host.server().tickServer();
        pig.releaseUsingItem();
        assertEquals(1, count(ModEntities.HAND_GRENADE));
        // The pig is not blocked from throwing or firing: one grenade spawns, and then all three
        // shoot overloads each add a projectile, for a total of 3.
        assertTrue(fire(pig, new ItemStack(ModItems.AK_47.get())));
        assertEquals(3, count(ModEntities.PROJECTILE));
        assertTrue(TACZ_GUN.shoot(pig, TACZ, LogicalSide.SERVER));

        // Placed 1 block from the pig, like the player in the rocket test, but a non-player takes
        // the rocket's full damage.
        FastThrowableProjectile rocket = Host.spawn(ModEntities.RPG_ROCKET_STANDARD, 2450, 64, 1);
        rocket.setExplosion(4.0F, 10.0F);
        rocket.explode();
        assertEquals(9.0F, pig.getHealth()); // the punch took 1, the rocket its full 10
    }
}
