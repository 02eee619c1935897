/*
 * Drives the turret stabilization feature through a client and an integrated server running side
 * by side. Each test seats the player in a T-90A with ride(), which creates matching server and
 * client entities with the same id through pair(). The test then moves time on with press(),
 * tick() or single server or client ticks and checks the lock the TurretStabilizationManager holds
 * under the seat's key. setUp binds the stabilization mapping to K and finds the server twin of
 * the client player. tearDown unbinds the key, dismounts both players, removes every entity and
 * block a test made, and moves both players back to where they started.
 */
package fun.velrivio.ciricsbw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.event.ClientMouseHandler;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.mojang.blaze3d.platform.InputConstants;

import fun.velrivio.ciricsbw.client.TurretStabilizationClientHandler;
import fun.velrivio.ciricsbw.network.SetTurretStabilizationPayload;
import fun.velrivio.ciricsbw.turret.TurretStabilizationManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TurretStabilizationTest {
    /**
     * Both setUp and press() use this same key object, so KeyMapping.click lands on the
     * stabilization mapping.
     */
    private static final InputConstants.Key K = InputConstants.Type.KEYSYM.getOrCreate(75);
    /**
     * Holds entities, including any extra ServerPlayer, that tearDown discards and drops from the
     * server's player list.
     */
    private final List<Entity> made = new ArrayList<>();
    /**
     * Holds positions that tearDown turns back to air on the client level, which is the only level
     * block() writes to.
     */
    private final List<BlockPos> placed = new ArrayList<>();
    private Minecraft mc;
    private ServerPlayer sp;
    private Vec3 home;
    private VehicleEntity sv;
    private VehicleEntity cv;
    /**
     * The manager key for the seat taken by the last ride(); the seat-1 tests also query the
     * manager by plain vehicle id.
     */
    private int key;

    @BeforeEach
    void setUp() {
        Host.server();
        mc = Minecraft.getInstance();
        // Pairs the client player with the server player of the same UUID; setup fails here if
        // there is none.
        sp = Host.server().getPlayers().stream().filter(p -> p.getUUID().equals(mc.player.getUUID())).findFirst().orElseThrow();
        home = mc.player.position();
        TurretStabilizationClientHandler.KEY_STABILIZATION.setKey(K);
    }

    @AfterEach
    void tearDown() {
        // Dismounts on both sides and then runs a client tick, so the client handler sees the
        // player leave before the next test.
        mc.player.stopRiding();
        sp.stopRiding();
        mc.tick();
        // Clears leftover mouse smoothing, so a slew in one test does not keep moving the lock in
        // the next.
        ClientMouseHandler.lerpSpeedX = ClientMouseHandler.lerpSpeedY = 0;
        TurretStabilizationClientHandler.KEY_STABILIZATION.setKey(InputConstants.UNKNOWN);
        mc.options.hideGui = false;
        made.forEach(Entity::discard);
        Host.server().getPlayers().removeAll(made);
        placed.forEach(p -> mc.level.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState()));
        mc.player.setPos(home.x, home.y, home.z);
        sp.setPos(home.x, home.y, home.z);
    }

    /**
     * A server entity and its client copy with the same id.
     */
    private <T extends Entity> List<T> pair(EntityType<T> type, double x, double y, double z) {
        T server = Host.spawn(type, x, y, z);
        T client = type.create(mc.level);
        // Sharing the id lets entity ids sent in payloads, such as targetEntityId, resolve on
        // either side; the result is always in the order server, client.
        client.setId(server.getId());
        client.setPos(x, y, z);
        mc.level.addFreshEntity(client);
        made.addAll(List.of(server, client));
        return List.of(server, client);
    }

    /**
     * Seats the player, on both sides, in the given seat of a new T-90A facing +z (seat 1 turret,
     * 2 weapon station), with pigs in the seats before it.
     */
    private void ride(int seat, double x) {
        // Every vehicle spawns at z 5000 and y 64, and each test passes its own x, so locks from
        // one test never fall near another test's vehicle.
        List<VehicleEntity> v = pair(ModEntities.T_90A, x, 64, 5000);
        sv = v.get(0);
        cv = v.get(1);
        // Adds one pig per seat before the wanted one, on both sides, so the player takes seat
        // index seat; seat 0 gets no pig and makes the player the driver.
        for (int i = 0; i < seat; i++) {
            List<LivingEntity> pig = pair(EntityType.PIG, x, 64, 5000);
            pig.get(0).startRiding(sv);
            pig.get(1).startRiding(cv);
        }
        sp.startRiding(sv);
        mc.player.startRiding(cv);
        key = TurretStabilizationManager.key(cv, seat);
    }

    private void press() {
        // The click is only consumed by the client tick that follows, and no server tick runs
        // here.
        KeyMapping.click(K);
        mc.tick();
    }

    private void block(int x, int y, int z) {
        placed.add(new BlockPos(x, y, z));
        mc.level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
    }

    private Vec3 target() {
        return TurretStabilizationManager.getTargetPos(cv, key);
    }

    private static void near(Vec3 want, Vec3 got) {
        // A null lock fails with the message instead of throwing from distanceTo.
        assertTrue(got != null && want.distanceTo(got) < 1e-6, got + " is not " + want);
    }

    private List<GuiGraphics.Text> hud() {
        // Draws the GUI on a 320 by 240 surface and returns the text that was drawn; in the
        // expected HUD line, y 144 is 24 pixels below the centre at 120.
        GuiGraphics g = new GuiGraphics(320, 240);
        mc.gui.render(g, DeltaTracker.ONE);
        return g.drawn;
    }

    /**
     * One tick of the integrated server, then one of the client, as the game runs them.
     */
    private void tick() {
        Host.server().tickServer();
        mc.tick();
    }

    @Test
    void clientAutoEnablesOnTheAimedBlockTogglesByKeyAndSlews() {
        // The first tick locks at z 5512, 512 ahead of the vehicle at z 5000, even though the
        // stone at z 5020 lies on that line; the block is only taken by the later key press.
        ride(2, 5100.5);
        block(5100, 66, 5020);
        tick();
        near(new Vec3(5100.5, 66.7, 5512), target());

        press();
        tick();
        assertFalse(TurretStabilizationManager.isStabilized(key));
        assertEquals(SoundEvents.NOTE_BLOCK_BASS.value(), mc.level.playedSounds.get(mc.level.playedSounds.size() - 1));
        assertEquals("Turret stabilization: OFF", mc.gui.overlayMessage.getString());
        // With stabilization off, the weapon station simply follows the gunner's yaw of 90.
        sp.setYRot(90);
        tick();
        assertEquals(90, sv.gunYRot, 1e-6);
        press();
        near(new Vec3(5100.5, 66.7, 5020), target());
        assertEquals(SoundEvents.NOTE_BLOCK_PLING.value(), mc.level.playedSounds.get(mc.level.playedSounds.size() - 1));
        assertEquals("Turret stabilization: ON", mc.gui.overlayMessage.getString());

        mc.mouseHandler.onMove(100, 0);
        mc.tick();
        assertTrue(target().x < 5100, "the lock moves to the gunner's right, -x when facing +z");
        // Slewing keeps the lock's range: it started 20 away (z 5020 against 5000) and stays 20
        // from the vehicle's x and z at the lock's height.
        assertEquals(20, target().distanceTo(new Vec3(5100.5, 66.7, 5000)), 1e-6);
        double y = target().y;
        mc.mouseHandler.onMove(0, 100);
        mc.tick();
        assertTrue(target().y < y, "a downward mouse moves the lock down");
    }

    @Test
    void serverTakesTheLockSendsItOnAndAimsEachWeaponAtItsOwnTarget() {
        // Automatic locking is off, so the only lock is the one made by the key press.
        Host.with(Config.COMMON.autoTurretStabilization, false, () -> {
            ride(2, 5200.5);
            List<LivingEntity> pig = pair(EntityType.PIG, 5200.5, 66.3, 5030);
            // A second player near the vehicle checks that the server relays the lock to other
            // players as well as the gunner.
            ServerPlayer other = Host.player(5210, 64, 5000);
            made.add(other);
            Host.server().tickServer();
            press();
            for (ServerPlayer p : List.of(sp, other)) {
                SetTurretStabilizationPayload got = (SetTurretStabilizationPayload) p.sentPayloads.get(p.sentPayloads.size() - 1);
                assertEquals(pig.get(0).getId(), got.targetEntityId());
                // The pig's id matches on both sides because of pair(), and the point sits 0.45
                // above the pig's feet at y 66.3.
                near(new Vec3(5200.5, 66.75, 5030), new Vec3(got.x(), got.y(), got.z()));
            }
            pig.get(0).setPos(5220.5, 66.3, 5030);
            // Gives the turret (vehicle id) a block lock while the weapon station keeps tracking
            // the pig, which has moved 20 blocks along +x.
            TurretStabilizationManager.setStabilized(sv.getId(), true, new Vec3(5170.5, 65.8, 5032), -1);
            Host.server().tickServer();
            Host.server().tickServer();
            // From the vehicle at x 5200.5, z 5000 the turret target is 30 to -x and 32 to +z, so
            // the yaw is atan2(30, 32), about 43.2 degrees; the gun expects atan2(-20, 31), about
            // -32.8 degrees, within 0.5.
            assertEquals(Math.toDegrees(Math.atan2(30, 32)), sv.turretYRot, 0.5);
            assertEquals(Math.toDegrees(Math.atan2(-20, 31)), sv.gunYRot, 0.5);
        });
    }

    @Test
    void hudShowsTheDistanceBelowTheCrosshairUnlessHidden() {
        ride(1, 5300.5);
        block(5300, 65, 5020);
        // Only a client tick runs, so the lock and the 18 m reading come from the client alone.
        mc.tick();
        assertEquals(List.of(new GuiGraphics.Text("[STAB] 18m", 130, 144, 0x39FF14, true)), hud());
        mc.options.hideGui = true;
        assertEquals(List.of(), hud());
        mc.options.hideGui = false;
        // Switching the feature off removes the HUD line even though the player is still in the
        // turret seat.
        Host.with(Config.COMMON.enableTurretStabilization, false, () -> assertEquals(List.of(), hud()));
    }

    @Test
    void otherSeatIsRefusedByTheServerAndSeesNoHudThoughClientboundIsApplied() {
        ride(0, 5400.5);
        mc.tick();
        // The driver seat gets no automatic lock.
        assertFalse(TurretStabilizationManager.isStabilized(cv.getId()));
        int sent = sp.sentPayloads.size();
        SetTurretStabilizationPayload lock = new SetTurretStabilizationPayload(sv.getId(), true, 5400.5, 70, 5100, -1);
        // The server refuses a lock request from the driver: nothing is stored and nothing is sent
        // back.
        PacketDistributor.sendToServer(lock);
        assertFalse(TurretStabilizationManager.isStabilized(sv.getId()));
        assertEquals(sent, sp.sentPayloads.size());
        // A lock that arrives from the server is still stored on the client for that vehicle, but
        // the driver sees no HUD.
        PacketDistributor.sendToPlayer(sp, lock);
        near(new Vec3(5400.5, 70, 5100), TurretStabilizationManager.getTargetPos(cv, cv.getId()));
        assertEquals(List.of(), hud());
    }

    @Test
    void switchingOffByKeyHoldsAutoEnableOffForThatVehicleOnly() {
        ride(1, 5500.5);
        tick();
        VehicleEntity first = cv;
        // The press turns off the lock that tick() enabled automatically; after that the turret
        // follows the gunner's yaw of 90.
        press();
        sp.setYRot(90);
        tick();
        assertFalse(TurretStabilizationManager.isStabilized(first.getId()));
        assertEquals(90, sv.turretYRot, 1e-6);
        ride(1, 5510.5);
        tick();
        // A new vehicle still gets its automatic lock, while the first one stays off.
        assertTrue(TurretStabilizationManager.isStabilized(cv.getId()));
        assertFalse(TurretStabilizationManager.isStabilized(first.getId()));
    }

    @Test
    void keyLocksAnEntityOrTheBlockInFrontOfItOrFullRangeOnAMiss() {
        Host.with(Config.COMMON.autoTurretStabilization, false, () -> Host.with(Config.COMMON.turretStabilizationMaxRange, 100.0, () -> {
            ride(0, 5590.5);
            // This press is made in the driver seat before ride(1); the assertion after it shows
            // that it leaves no pending lock behind.
            press();
            ride(1, 5600.5);
            mc.tick();
            assertFalse(TurretStabilizationManager.isStabilized(cv.getId()), "a press in the driver seat does nothing later");
            press();
            // The ray meets nothing, so the lock goes out to z 5102 with the maximum range set to
            // 100.
            near(new Vec3(5600.5, 65.8, 5102), target());
            List<LivingEntity> pig = pair(EntityType.PIG, 5600.5, 65.5, 5030);
            // Two presses turn the lock off and on again, so the new lock is taken along the
            // current line of sight.
            press();
            press();
            // The entity lock stores the client pig's id; the HUD switches to the tracking form
            // with the pig's name and the range.
            assertEquals(pig.get(1).getId(), TurretStabilizationManager.getData(cv.getId()).targetEntityId);
            assertEquals("[TRK: pig] 28m", hud().get(0).text());
            block(5600, 65, 5020);
            press();
            press();
            // The stone at z 5020 stands between the gunner and the pig at z 5030, so the block
            // wins, and -1 marks a lock with no entity.
            near(new Vec3(5600.5, 65.8, 5020), target());
            assertEquals(-1, TurretStabilizationManager.getData(cv.getId()).targetEntityId);
        }));
    }

    @Test
    void slewingSyncsAfter100msOrAJumpOver4Blocks() throws Exception {
        ride(1, 5700.5);
        int sent = sp.sentPayloads.size();
        mc.mouseHandler.onMove(2, 0);
        mc.tick();
        // The first small slew sends one payload at once and moves the lock about 2 blocks along
        // x.
        assertEquals(sent + 1, sp.sentPayloads.size());
        assertEquals(2, Math.abs(target().x - 5700.5), 0.1);
        // After more than 100 ms, a tick with no new mouse input sends one more payload.
        Thread.sleep(110);
        mc.tick();
        assertEquals(sent + 2, sp.sentPayloads.size());
        // A 250-unit move sends a payload on the very next tick, with no wait in between.
        mc.mouseHandler.onMove(250, 0);
        mc.tick();
        assertEquals(sent + 3, sp.sentPayloads.size());
    }

    @Test
    void losingTheGunnerOnTheServerOrLeavingOnTheClientClearsIt() {
        ride(1, 5800.5);
        mc.tick();
        // The server drops its lock as soon as the gunner leaves; the client keeps its own until
        // its player dismounts.
        sp.stopRiding();
        Host.server().tickServer();
        assertFalse(TurretStabilizationManager.isStabilized(sv.getId()));
        mc.tick();
        assertTrue(TurretStabilizationManager.isStabilized(cv.getId()));
        mc.player.stopRiding();
        mc.tick();
        assertFalse(TurretStabilizationManager.isStabilized(cv.getId()));
    }

    @Test
    void payloadRoundTripsIn33Bytes() {
        SetTurretStabilizationPayload payload = new SetTurretStabilizationPayload(7, true, 1.5, -2.25, 3e6, 42);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        SetTurretStabilizationPayload.STREAM_CODEC.encode(buf, payload);
        // 33 bytes is two 4-byte ints, one boolean byte and three 8-byte doubles; the decoded
        // payload equals the original, including the 3e6 coordinate.
        assertEquals(33, buf.readableBytes());
        assertEquals(payload, SetTurretStabilizationPayload.STREAM_CODEC.decode(buf));
    }

    @Test
    void serverAutoLocks512BlocksAlongTheBarrel() {
        ride(1, 5900.5);
        // A yaw of 90 points the barrel toward -x, so the server's automatic lock lands 514 blocks
        // along -x at the vehicle's z of 5000.
        sv.setYRot(90);
        Host.server().tickServer();
        near(new Vec3(5900.5 - 514, 65.8, 5000), TurretStabilizationManager.getTargetPos(sv, sv.getId()));
    }
}
