/*
 * Puts SuperbWarfare vehicles in a server level and checks what this program adds to them: how
 * climbing aircraft are slowed near a ceiling and sink back above it, crash and kill explosions
 * and their one-time blast damage, how long wrecks last and the chunk tickets they hold, damage
 * when two vehicles collide, the rules for breaking light blocks, and the distance at which
 * vehicles render. Every test works inside REGION at z 0 and has its own x range, and the
 * @AfterEach method removes all entities and placed blocks there, so tests do not disturb each
 * other. Config values are changed only inside Host.with blocks, and the static overrides and view
 * scale are reset in finally blocks.
 */
package fun.velrivio.ciricsbw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.TurretWreckEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModSounds;

import fun.velrivio.ciricsbw.util.VehicleBlockDestructionHelper;
import fun.velrivio.ciricsbw.wreck.VehicleWreckManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VehicleBehaviourTest {
    /**
     * x 4000 to 5000 covers every spawn made by the tests, and the huge z span makes sure nothing
     * that moved is left behind.
     */
    private static final AABB REGION = new AABB(4000, -100, -1.0E7, 5000, 500, 1.0E7);
    private final List<BlockPos> placed = new ArrayList<>();

    @AfterEach
    void clearRegion() {
        for (Entity e : Host.level().getEntities((Entity) null, REGION, e -> true)) {
            // Wrecks go through VehicleWreckManager.despawn before being discarded, so the
            // manager's own teardown runs instead of a bare removal.
            if (VehicleWreckManager.isWreck(e)) VehicleWreckManager.despawn(e);
            e.discard();
        }
        placed.forEach(pos -> Host.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()));
    }

    private void place(Block block, int x, int y) {
        // All blocks sit at z 0, the column under vehicles spawned at z 0.5.
        placed.add(new BlockPos(x, y, 0));
        Host.level().setBlockAndUpdate(placed.get(placed.size() - 1), block.defaultBlockState());
    }

    /**
     * Sets only x and y velocity, so each vehicle moves inside its own strip at z 0.5.
     */
    private static VehicleEntity moving(EntityType<? extends VehicleEntity> type, double x, double y, double dx, double dy) {
        VehicleEntity vehicle = Host.spawn(type, x, y, 0.5);
        vehicle.setDeltaMovement(dx, dy, 0);
        return vehicle;
    }

    private static VehicleEntity ticked(EntityType<? extends VehicleEntity> type, double x, double y, double dy) {
        VehicleEntity vehicle = moving(type, x, y, 0, dy);
        vehicle.tick();
        return vehicle;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void kill(VehicleEntity vehicle) {
        // 1000 generic damage with no attacker is more than the largest health seen here, the
        // tank's 400.
        vehicle.hurt(new DamageSource("generic", null, null), 1000);
    }

    @Test
    void climbingVehicleTapersOffInTheBuffer() {
        VehicleEntity heli = ticked(ModEntities.AH_6, 4010.5, 160, 1);
        // At y 160 the full climb of 1 is applied; on the next tick, starting from 161, only 0.896
        // is applied, and the velocity is cut to match.
        assertEquals(161, heli.getY(), 1.0E-9);
        heli.tick();
        assertEquals(161.896, heli.getY(), 1.0E-9);
        assertEquals(0.896, heli.getDeltaMovement().y, 1.0E-9);
    }

    @Test
    void taperClampAndSinkMaths() {
        // A climb of 10 from y 159 stops at 165, and an aircraft already at 165 gets no rise and
        // zero vertical velocity.
        assertEquals(165, ticked(ModEntities.AH_6, 4020.5, 159, 10).getY(), 1.0E-9);
        VehicleEntity atMax = ticked(ModEntities.AH_6, 4030.5, 165, 1);
        assertEquals(165, atMax.getY(), 1.0E-9);
        assertEquals(0, atMax.getDeltaMovement().y);
        // Above 165 the aircraft sinks: from 167 with a fall of 0.05 it ends at 166.9, and from
        // 175 with no fall it ends at 174.8.
        assertEquals(166.9, ticked(ModEntities.AH_6, 4040.5, 167, -0.05).getY(), 1.0E-9);
        assertEquals(174.8, ticked(ModEntities.AH_6, 4050.5, 175, 0).getY(), 1.0E-9);
    }

    @Test
    void rotorsDownHelicopterExplodesOnContact() {
        place(Blocks.STONE, 4100, 99);
        VehicleEntity heli = moving(ModEntities.AH_6, 4100.5, 100.2, 0, -0.5);
        LivingEntity pilot = Host.spawn(EntityType.PIG, 4100.5, 100.2, 0.5);
        pilot.startRiding(heli);
        VehicleEntity truck = Host.spawn(ModEntities.TRUCK, 4104, 100, 0.5);
        // A roll of 120 degrees puts the rotors below the horizon, so touching the stone is a
        // crash even though the fall speed is the same one that lands gently at 425.
        heli.setZRot(120);
        heli.tick();
        assertTrue(heli.isWreck() && heli.getCrash() && heli.getSympatheticDetonated());
        assertEquals(0, heli.getHealth());
        assertNull(pilot.getVehicle());
        assertEquals(0, pilot.getHealth());
        // The truck is 3.5 blocks away and drops from 150 to 110, so one helicopter blast does 40.
        assertEquals(110, truck.getHealth());
    }

    @Test
    void rotorsDownOrFastContactExplodesUprightAndSlowDoesNot() {
        // Puts one stone under each of the four aircraft, 10 blocks apart.
        for (int x = 4110; x <= 4140; x += 10) place(Blocks.STONE, x, 99);
        VehicleEntity pitched = moving(ModEntities.AH_6, 4110.5, 100.2, 0, -0.5);
        pitched.setXRot(60);
        pitched.tick();
        assertTrue(pitched.getSympatheticDetonated());
        // An upright aircraft falling 0.7 explodes; at 0.5 it only lands.
        assertTrue(ticked(ModEntities.AH_6, 4120.5, 100.6, -0.7).getSympatheticDetonated());
        VehicleEntity gentle = ticked(ModEntities.AH_6, 4130.5, 100.4, -0.5);
        assertTrue(gentle.onGround());
        assertFalse(gentle.isWreck() || gentle.getSympatheticDetonated());
        // With immediate explosion off, the killed plane is checked only after it falls onto the
        // stone, where it is a detonated wreck.
        Host.with(Config.COMMON.vehicleImmediateExplosion, false, () -> {
            VehicleEntity plane = moving(ModEntities.TOM_6, 4140.5, 100.4, 0, -0.5);
            kill(plane);
            plane.tick();
            assertTrue(plane.isWreck() && plane.getSympatheticDetonated());
        });
    }

    @Test
    void killedAircraftExplodesAtOnce() {
        VehicleEntity plane = moving(ModEntities.TOM_6, 4200.5, 120, 0, 0);
        LivingEntity pilot = Host.spawn(EntityType.PIG, 4200.5, 120, 0.5);
        pilot.startRiding(plane);
        VehicleEntity truck = Host.spawn(ModEntities.TRUCK, 4203.5, 120, 0.5);
        kill(plane);
        // No tick runs after the kill, so the explosion happens inside hurt(); the truck 3 blocks
        // away drops from 150 to 130.
        assertTrue(plane.isWreck() && plane.getSympatheticDetonated());
        assertNull(pilot.getVehicle());
        assertEquals(0, pilot.getHealth());
        assertEquals(130, truck.getHealth());
    }

    @Test
    void explosionHappensOnlyOnce() {
        place(Blocks.STONE, 4250, 99);
        VehicleEntity heli = moving(ModEntities.AH_6, 4250.5, 100.2, 0, -0.5);
        heli.setZRot(120);
        VehicleEntity plane = moving(ModEntities.TOM_6, 4270.5, 120, 0, 0);
        VehicleEntity tank = moving(ModEntities.T_90A, 4290.5, 100, 0, 0);
        VehicleEntity[] trucks = {Host.spawn(ModEntities.TRUCK, 4253.5, 100, 0.5),
            Host.spawn(ModEntities.TRUCK, 4273.5, 120, 0.5), Host.spawn(ModEntities.TRUCK, 4293.5, 100, 0.5)};
        heli.tick();
        kill(plane);
        kill(tank);
        // Keeps forcing the helicopter down, keeps killing the plane and keeps ticking the tank
        // for 25 rounds; each truck still shows a single blast: 40 and 20 as above, and 60 from
        // the tank.
        for (int i = 0; i < 25; i++) {
            heli.setDeltaMovement(0, -0.5, 0);
            heli.tick();
            kill(plane);
            tank.tick();
        }
        assertEquals(110, trucks[0].getHealth());
        assertEquals(130, trucks[1].getHealth());
        assertEquals(90, trucks[2].getHealth());
    }

    @Test
    void wrecksDespawnAfterTheirTimeAndReleaseTheirTickets() {
        ServerLevel level = Host.level();
        // Despawn time is 0.2 s, measured in wall-clock milliseconds, so the test sleeps instead
        // of counting ticks.
        Host.with(Config.COMMON.vehicleWreckDespawnDropsLoot, true, () -> Host.with(Config.COMMON.vehicleWreckDespawnSeconds, 0.2, () -> {
            VehicleEntity tank = Host.spawn(ModEntities.T_90A, 4300.5, 100, 0.5);
            kill(tank);
            tank.tick();
            // Killing the tank creates a separate turret wreck, and each wreck holds its own chunk
            // ticket keyed by its UUID.
            TurretWreckEntity turret = level.getEntitiesOfClass(TurretWreckEntity.class, REGION, e -> true).get(0);
            assertTrue(turret.isAlive() && tank.isAlive());
            assertEquals(2, level.getChunkSource().tickets.stream()
                    .filter(t -> t.key().equals(tank.getUUID()) || t.key().equals(turret.getUUID())).count());
            // Moves the turret 16 blocks, one chunk width, so the two wrecks no longer share a
            // chunk.
            turret.setPos(turret.getX() + 16, turret.getY(), turret.getZ());
            sleep(250);
            Host.server().tickServer();
            assertTrue(tank.isRemoved() && turret.isRemoved());
            assertTrue(level.getChunkSource().tickets.stream().noneMatch(t -> t.key().equals(tank.getUUID()) || t.key().equals(turret.getUUID())));
            // Loot is switched on for this block, and the two wrecks drop 3 iron ingots in total.
            assertEquals(3, level.getEntitiesOfClass(ItemEntity.class, REGION, e -> e.getItem().is(Items.IRON_INGOT))
                    .stream().mapToInt(e -> e.getItem().getCount()).sum());
        }));
    }

    @Test
    void wreckTimingTicketReleaseAndLootOption() {
        ServerLevel level = Host.level();
        TurretWreckEntity old = ModEntities.TURRET_WRECK.create(level);
        old.setPos(4350.5, 100, 0.5);
        old.getPersistentData().putLong(VehicleWreckManager.TAG_WRECK_TIME, System.currentTimeMillis() - 10_000);
        // A wreck whose stored time is 10 s old is refused when added under the default setting,
        // while one that is 3 s old is kept.
        assertFalse(level.addFreshEntity(old));
        TurretWreckEntity recent = ModEntities.TURRET_WRECK.create(level);
        recent.setPos(4360.5, 100, 0.5);
        long stored = System.currentTimeMillis() - 3_000;
        recent.getPersistentData().putLong(VehicleWreckManager.TAG_WRECK_TIME, stored);
        assertTrue(level.addFreshEntity(recent));
        recent.tick();
        assertTrue(recent.isAlive());
        // Ticking leaves the stored wreck time unchanged, so age counts from the first wreck time
        // and not from loading.
        assertEquals(stored, recent.getPersistentData().getLong(VehicleWreckManager.TAG_WRECK_TIME));
        assertTrue(level.getChunkSource().tickets.stream().anyMatch(t -> t.key().equals(recent.getUUID())));
        // Lowering the limit to 2 s makes the 3 s old wreck expire on this tick; with the loot
        // option left at its default, nothing drops.
        Host.with(Config.COMMON.vehicleWreckDespawnSeconds, 2.0, recent::tick);
        assertTrue(recent.isRemoved());
        assertTrue(level.getChunkSource().tickets.stream().noneMatch(t -> t.key().equals(recent.getUUID())));
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, REGION, e -> true).isEmpty());
    }

    @Test
    void wreckChunkStaysHeldAndAnExpiredWreckOutOfLoadedChunksGoesOnceItLoads() {
        ServerLevel level = Host.level();
        Host.with(Config.COMMON.vehicleWreckDespawnSeconds, 60.0, () -> {
            TurretWreckEntity held = Host.spawn(ModEntities.TURRET_WRECK, 4400.5, 100, 0.5);
            // 150 server ticks later the ticket of a wreck still within its 60 s is held.
            for (int i = 0; i < 150; i++) Host.server().tickServer();
            assertTrue(level.getChunkSource().tickets.stream().anyMatch(t -> t.key().equals(held.getUUID())));
        });
        Host.with(Config.COMMON.vehicleWreckDespawnSeconds, 0.2, () -> {
            TurretWreckEntity unloaded = Host.spawn(ModEntities.TURRET_WRECK, 4450.5, 100, 0.5);
            ChunkPos chunk = new ChunkPos(unloaded.blockPosition());
            // Removes the wreck's ticket and unloads its chunk, so it expires while unloaded and
            // has to be removed once ticking reaches it again.
            level.getChunkSource().removeRegionTicket(VehicleWreckManager.WRECK_TICKET, chunk, 2, unloaded.getUUID());
            level.unloadChunk(chunk);
            sleep(250);
            for (int i = 0; i < 11; i++) Host.server().tickServer();
            assertTrue(unloaded.isRemoved());
        });
    }

    @Test
    void collidingVehiclesDamageEachOtherByMass() {
        VehicleEntity bmp = moving(ModEntities.BMP_2, 4400.5, 100, 0.5, 0);
        VehicleEntity truck = Host.spawn(ModEntities.TRUCK, 4403.5, 100, 0.5);
        long strikes = strikes();
        bmp.tick();
        // The truck loses 87.5, which is 50 × 14/8, and the BMP loses 50 × 8/14, about 28.6; one
        // strike sound plays for the pair.
        assertEquals(150 - 87.5, truck.getHealth(), 1.0E-3);
        assertEquals(250 - 50 * 8 / 14.0, bmp.getHealth(), 1.0E-3);
        assertTrue(bmp.getCrash() && truck.getCrash());
        assertEquals(strikes + 1, strikes());
        // The truck is pushed along x by 1.75 × 0.175 and lifted by 0.05, and both vehicles start
        // an 8-tick cooldown.
        assertEquals(1.75 * 0.175, truck.getDeltaMovement().x, 1.0E-6);
        assertEquals(0.05, truck.getDeltaMovement().y, 1.0E-6);
        assertEquals(8, bmp.getCollisionCoolDown());
        assertEquals(8, truck.getCollisionCoolDown());
    }

    private static long strikes() {
        return Host.level().playedSounds.stream().filter(s -> s == ModSounds.VEHICLE_STRIKE.get()).count();
    }

    @Test
    void massFactorsAreClampedAndTheCooldownHoldsOffRepeats() {
        VehicleEntity tank = moving(ModEntities.T_90A, 4450.5, 100, 0.2, 0);
        VehicleEntity plane = Host.spawn(ModEntities.TOM_6, 4453, 100, 0.5);
        tank.tick();
        // The plane loses 80 and the tank 5, which is 50 × 1.6 and 50 × 0.1.
        assertEquals(100 - 80, plane.getHealth(), 1.0E-3);
        assertEquals(400 - 5, tank.getHealth(), 1.0E-3);
        tank.setDeltaMovement(0.2, 0, 0);
        // The tank hits again on the next tick, but the cooldown, now 7, stops any more damage.
        tank.tick();
        assertEquals(20, plane.getHealth(), 1.0E-3);
        assertEquals(7, tank.getCollisionCoolDown());
    }

    @Test
    void combatVehicleBreaksLightBlocksInItsPath() {
        place(Blocks.OAK_FENCE, 4502, 100);
        // The stone under the BMP's path shows that blocks below the vehicle are left alone while
        // the fence in front is broken and dropped.
        place(Blocks.STONE, 4501, 99);
        VehicleEntity bmp = moving(ModEntities.BMP_2, 4500.5, 100, 0.3, 0);
        bmp.tick();
        Level level = Host.level();
        assertTrue(level.getBlockState(new BlockPos(4502, 100, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(4501, 99, 0)).is(Blocks.STONE));
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, REGION, e -> e.getItem().is(Items.OAK_FENCE)).size());
    }

    @Test
    void blockRules() {
        VehicleEntity truck = Host.spawn(ModEntities.TRUCK, 4550.5, 100, 0.5);
        VehicleEntity tank = Host.spawn(ModEntities.T_90A, 4560.5, 100, 0.5);
        VehicleEntity pickup = Host.spawn(ModEntities.SODAYO_PICK_UP_ROCKET, 4570.5, 100, 0.5);
        VehicleEntity type63 = Host.spawn(ModEntities.TYPE_63, 4580.5, 100, 0.5);
        assertFalse(VehicleBlockDestructionHelper.canVehicleBreakLightBlocks(truck));
        assertTrue(VehicleBlockDestructionHelper.canVehicleBreakLightBlocks(tank));
        assertFalse(VehicleBlockDestructionHelper.canVehicleBreakLightBlocks(pickup));
        assertTrue(VehicleBlockDestructionHelper.canVehicleBreakLightBlocks(type63));
        try {
            // The mixed-case id still matches the truck, so override ids are matched without
            // regard to case; the finally block clears them so other tests see no overrides.
            VehicleBlockDestructionHelper.setVehicleOverride("SuperbWarfare:Truck", true);
            VehicleBlockDestructionHelper.setVehicleOverride("superbwarfare:t_90a", false);
            assertTrue(VehicleBlockDestructionHelper.canVehicleBreakLightBlocks(truck));
            assertFalse(VehicleBlockDestructionHelper.canVehicleBreakLightBlocks(tank));
        } finally {
            VehicleBlockDestructionHelper.clearVehicleOverrides();
        }
        Host.with(Config.COMMON.combatVehicleWhitelist, List.of("superbwarfare:tr*", "*_rocket"), () -> {
            // The truck stays unable even though 'superbwarfare:tr*' is listed, while '*_rocket'
            // enables the pickup, and the blacklist entry then wins over the whitelist for it.
            assertFalse(VehicleBlockDestructionHelper.canVehicleBreakLightBlocks(truck));
            assertTrue(VehicleBlockDestructionHelper.canVehicleBreakLightBlocks(pickup));
            Host.with(Config.COMMON.ordinaryVehicleBlacklist, List.of("superbwarfare:sodayo*"),
                    () -> assertFalse(VehicleBlockDestructionHelper.canVehicleBreakLightBlocks(pickup)));
        });
        // Turning off the combat-only rule lets the ordinary pickup break blocks too.
        Host.with(Config.COMMON.breakBlocksOnlyCombatVehicles, false,
                () -> assertTrue(VehicleBlockDestructionHelper.canVehicleBreakLightBlocks(pickup)));

        Level level = Host.level();
        BlockPos pos = new BlockPos(4590, 100, 0);
        assertFalse(breakable(Blocks.AIR, pos));
        assertTrue(breakable(Blocks.GLASS_PANE, pos));
        assertFalse(breakable(Blocks.STONE, pos));
        // A configured list replaces the default: stone becomes breakable, glass pane no longer
        // is, and bedrock stays unbreakable even when listed.
        Host.with(Config.COMMON.vehicleBreakableBlocks, List.of("minecraft:stone", "minecraft:bedrock"), () -> {
            assertTrue(breakable(Blocks.STONE, pos));
            assertFalse(breakable(Blocks.BEDROCK, pos));
            assertFalse(breakable(Blocks.GLASS_PANE, pos));
        });

        place(Blocks.LANTERN, 4602, 100);
        VehicleEntity bmp = moving(ModEntities.BMP_2, 4600.5, 100, 0.3, 0);
        // With drops off the lantern is still broken, but no item appears.
        Host.with(Config.COMMON.vehicleBreakBlockDropItems, false, bmp::tick);
        assertTrue(level.getBlockState(new BlockPos(4602, 100, 0)).isAir());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, REGION, e -> true).isEmpty());
    }

    private static boolean breakable(Block block, BlockPos pos) {
        return VehicleBlockDestructionHelper.isLightBreakableBlock(block.defaultBlockState(), Host.level(), pos);
    }

    @Test
    void vehiclesRenderOutToTheConfiguredDistance() {
        Level client = Minecraft.getInstance().level;
        VehicleEntity tank = ModEntities.T_90A.create(client);
        tank.setPos(4900.5, 100, 0.5);
        tank.tick();
        // After one client tick the tank turns culling off and renders at 499 blocks but not at
        // 501; a pig keeps the default culling.
        assertTrue(tank.noCulling);
        assertTrue(tank.shouldRender(4900.5 + 499, 100, 0.5));
        assertFalse(tank.shouldRender(4900.5 + 501, 100, 0.5));
        LivingEntity pig = EntityType.PIG.create(client);
        pig.setPos(4900.5, 100, 0.5);
        pig.tick();
        assertFalse(pig.noCulling || pig.shouldRender(4900.5 + 499, 100, 0.5));
    }

    @Test
    void renderBoundaryIsExcludedAndViewScaleOnlyEnlarges() {
        TurretWreckEntity turret = ModEntities.TURRET_WRECK.create(Minecraft.getInstance().level);
        turret.setPos(4950.5, 100, 0.5);
        assertTrue(turret.shouldRenderAtSqrDistance(500 * 500 - 0.01));
        // The 500 block limit is exclusive: just under 500 squared renders, exactly 500 squared
        // does not.
        assertFalse(turret.shouldRenderAtSqrDistance(500 * 500));
        try {
            // A view scale of 0.5 still renders at 499 blocks, while 2.0 reaches 999, so scales
            // under 1 do not shorten the range; the scale is static and is reset in finally.
            Entity.setViewScale(0.5);
            assertTrue(turret.shouldRenderAtSqrDistance(499 * 499));
            Entity.setViewScale(2.0);
            assertTrue(turret.shouldRenderAtSqrDistance(999 * 999));
        } finally {
            Entity.setViewScale(1.0);
        }
    }
}
