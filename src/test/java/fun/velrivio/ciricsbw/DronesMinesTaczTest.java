/*
 * Tests drone, mine and TACZ behaviour. Only mortar shells and RGO grenades may be attached to a
 * drone, and a tag reload removes other attachment entries. Drone movement is checked tick by
 * tick: hold counters, power, damping, water damage and collisions. A monitor's mouse input turns
 * the linked drone on the client, and FPV goggles can be made a requirement. Anti-tank mines arm
 * after a set delay with a lever click, and their progress survives saving; TACZ armor ignore and
 * headshot values are overridden. Each test uses its own x position in REGION, cleared after every
 * test.
 */
package fun.velrivio.ciricsbw;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.data.CustomData;
import com.atsuishio.superbwarfare.data.DataLoader;
import com.atsuishio.superbwarfare.data.vehicle.DefaultVehicleData;
import com.atsuishio.superbwarfare.entity.projectile.Ptkm1rEntity;
import com.atsuishio.superbwarfare.entity.projectile.Tm62Entity;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.event.ClientMouseHandler;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.tools.NBTTool;
import com.google.gson.JsonObject;
import com.tacz.guns.api.modifier.CacheValue;
import com.tacz.guns.resource.modifier.custom.ArmorIgnoreModifier;
import com.tacz.guns.resource.modifier.custom.HeadShotModifier;
import com.tacz.guns.resource.pojo.data.attachment.Modifier;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import nl.smartstreamlabs.sbwdroneconfig.DroneConfigStandIn;
import nl.smartstreamlabs.sbwdroneconfig.SbwCompat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DronesMinesTaczTest {
    private static final AABB REGION = new AABB(2500, -64, -50, 3000, 320, 50);
    private static final Config.Common C = Config.COMMON;
    /**
     * The C4 id is used as an attachment that is not allowed.
     */
    private static final String C4 = "superbwarfare:c4_bomb";

    @BeforeAll
    static void boot() {
        Host.server();
    }

    @AfterEach
    void clear() {
        Host.clear(REGION);
    }

    /**
     * Gives the player a fresh one-item stack and returns the same player so calls can be chained.
     */
    private static Player holding(Player player, Item item) {
        player.setItemInHand(MAIN_HAND, new ItemStack(item));
        return player;
    }

    private static DroneEntity drone(double x) {
        return Host.spawn(ModEntities.DRONE, x, 100, 0);
    }

    /**
     * Calls the entity's own tick directly, without ticking the server or the rest of the level.
     */
    private static void tick(Entity entity, int times) {
        for (int i = 0; i < times; i++) entity.tick();
    }

    private static int clicks() {
        // playedSounds keeps every sound played so far, so tests compare the count before and
        // after their steps.
        return Collections.frequency(Host.level().playedSounds, SoundEvents.LEVER_CLICK);
    }

    @Test
    void onlyMortarShellsAndRgoGrenadesGoOnDrones() {
        DroneEntity drone = drone(2500);
        Player p = holding(Host.player(2501, 100, 0), ModItems.C4_BOMB.get());
        // C4 is refused both by the interaction and by the canceled EntityInteract event, and
        // nothing is attached.
        assertEquals(InteractionResult.FAIL, p.interactOn(drone, MAIN_HAND));
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, MAIN_HAND, drone)).isCanceled());
        assertEquals("", drone.getEntityData().get(DroneEntity.ATTACHMENT));
        holding(p, ModItems.MORTAR_SHELL.get());
        assertEquals(InteractionResult.SUCCESS, p.interactOn(drone, MAIN_HAND));
        assertEquals("superbwarfare:mortar_shell", drone.getEntityData().get(DroneEntity.ATTACHMENT));

        LocalPlayer client = new LocalPlayer(Minecraft.getInstance().level, "Client");
        holding(client, ModItems.C4_BOMB.get()).interactOn(ModEntities.DRONE.create(client.level()), MAIN_HAND);
        // On the client, the refusal comes back as a red-formatted chat message, and it is the
        // first message.
        assertEquals("§cМожно ставить только снаряд миномёта или РГО гранаты", client.messages.get(0).getString());
    }

    @Test
    void monitorCrouchingAndAnEmptyHandPass() {
        DroneEntity drone = drone(2520);
        Player p = holding(Host.player(2521, 100, 0), ModItems.MONITOR.get());
        // The monitor is not an attachment and still links with SUCCESS. A crouching player, or C4
        // with the restriction off, passes through with PASS instead of FAIL.
        assertEquals(InteractionResult.SUCCESS, p.interactOn(drone, MAIN_HAND));
        holding(p, ModItems.C4_BOMB.get()).setShiftKeyDown(true);
        assertEquals(InteractionResult.PASS, p.interactOn(drone, MAIN_HAND));
        p.setShiftKeyDown(false);
        Host.with(C.restrictDroneAttachments, false, () -> assertEquals(InteractionResult.PASS, p.interactOn(drone, MAIN_HAND)));
        assertEquals(InteractionResult.PASS, holding(p, Items.AIR).interactOn(drone, MAIN_HAND));
    }

    @Test
    void tagReloadScrubsDisallowedAttachmentsAndKeepsTheAllowedOnes() {
        try {
            // A disallowed entry put in by hand is dropped on the next tag update, and the two
            // allowed entries stay.
            CustomData.DRONE_ATTACHMENT.put(C4, new JsonObject());
            NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
            assertFalse(CustomData.DRONE_ATTACHMENT.containsKey(C4));
            assertTrue(CustomData.DRONE_ATTACHMENT.keySet().containsAll(List.of("superbwarfare:mortar_shell", "superbwarfare:rgo_grenade")));
            CustomData.DRONE_ATTACHMENT.put(C4, new JsonObject());
            Host.with(C.restrictDroneAttachments, false, () -> NeoForge.EVENT_BUS.post(new TagsUpdatedEvent()));
            assertTrue(CustomData.DRONE_ATTACHMENT.containsKey(C4));
        } finally {
            // The map is shared by every test, so the C4 entry is removed even if an assertion
            // fails.
            CustomData.DRONE_ATTACHMENT.remove(C4);
        }
    }

    @Test
    void droneFliesByTheMixinsTravelStep() {
        DroneEntity drone = drone(2600);
        // One tick holding up sets the Y hold counter to 1 and power to 0.01, and lifts the drone
        // from 100 to 100.056.
        drone.up = true;
        drone.tick();
        assertEquals(1, drone.getHoldTickY());
        assertEquals(0.01F, drone.getPower(), 1.0E-6);
        assertEquals(100.056, drone.getY(), 1.0E-6);

        // The controller's monitor turns it, and it crashes into what is in its way.
        Player controller = holding(Host.player(2605, 100, 0), ModItems.MONITOR.get());
        // Interacting links the monitor to the drone; the Using flag is then set in the monitor's
        // tag.
        controller.interactOn(drone, MAIN_HAND);
        CompoundTag tag = NBTTool.getTag(controller.getMainHandItem());
        tag.putBoolean("Using", true);
        NBTTool.saveTag(controller.getMainHandItem(), tag);
        // The pig sits half a block below the drone, in its path.
        LivingEntity pig = Host.spawn(EntityType.PIG, 2600, 99.5, 0);
        drone.up = false;
        drone.setMouseMoveSpeedX(4.0F);
        drone.setDeltaMovement(0.5, 0, 0);
        drone.tick();
        // A mouse speed of 4 turns the yaw by 2, and the speed is cleared to 0 in the same tick.
        assertEquals(2.0F, drone.getYRot(), 1.0E-6);
        assertEquals(0.0F, drone.getMouseMoveSpeedX());
        // The crash takes 10 of the pig's 20 health and is credited to the player holding the
        // monitor.
        assertEquals(10.0F, pig.getHealth(), 1.0E-4);
        assertEquals(controller, pig.getLastAttacker());
    }

    @Test
    void holdTicksRestartWhenTheDirectionChanges() {
        DroneEntity drone = drone(2620);
        drone.right = drone.forward = drone.up = true;
        tick(drone, 3);
        // After three ticks each axis counter reads 3. Reversing every direction restarts them at
        // 1 on the next tick.
        assertEquals(List.of(3, 3, 3), List.of(drone.getHoldTickX(), drone.getHoldTickY(), drone.getHoldTickZ()));
        drone.right = drone.forward = drone.up = false;
        drone.left = drone.back = drone.down = true;
        drone.tick();
        assertEquals(List.of(1, 1, 1), List.of(drone.getHoldTickX(), drone.getHoldTickY(), drone.getHoldTickZ()));
    }

    @Test
    void dampingInTheAirAndOnTheGround() {
        for (boolean ground : new boolean[] {false, true}) {
            DroneEntity drone = drone(2640);
            drone.setOnGround(ground);
            drone.setDeltaMovement(1, 0, 0);
            drone.setZRot(10.0F);
            drone.tick();
            // An x speed of 1 falls to 0.965 in the air and to 0.8 on the ground. The roll stays
            // at 10 in the air but drops to 7 on the ground.
            assertEquals(ground ? 0.8 : 0.965, drone.getDeltaMovement().x, 1.0E-6);
            assertEquals(ground ? 7.0F : 10.0F, drone.getRoll(), 1.0E-5);
        }
    }

    @Test
    void waterHurtsTheDroneEveryFourthTickBySpeed() {
        BlockPos pos = new BlockPos(2660, 100, 0);
        Host.level().setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
        try {
            DroneEntity drone = drone(2660.5);
            // The drone's max health is set to 200 so the damage can be read as 200 minus its
            // health.
            drone.applyData(DataLoader.GSON.fromJson("{\"MaxHealth\": 200}", DefaultVehicleData.class));
            // Each case is a start tickCount, an x speed and the expected damage. Starting from
            // tickCount 3 at speed 1.4 costs 86 health; starting from 4 costs none.
            for (double[] c : new double[][] {{3, 1.4, 86}, {4, 1.4, 0}}) {
                drone.setHealth(200);
                drone.setPos(2660.5, 100, 0.5);
                drone.tickCount = (int) c[0];
                drone.setDeltaMovement(c[1], 0, 0);
                drone.tick();
                assertEquals(c[2], 200 - drone.getHealth(), 1.0E-3);
            }
        } finally {
            // The water block is removed even if an assertion fails, so it does not affect later
            // tests.
            Host.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
    }

    @Test
    void theMonitorsMouseTurnsTheLinkedDroneOnTheClient() {
        Minecraft mc = Minecraft.getInstance();
        DroneEntity drone = ModEntities.DRONE.create(mc.level);
        drone.setPos(2700, 100, 0);
        mc.level.addFreshEntity(drone);
        ItemStack old = mc.player.getMainHandItem();
        // The hand item and the two static lerp speeds are saved, because the finally block must
        // put them back for other tests.
        double[] lerp = {ClientMouseHandler.lerpSpeedX, ClientMouseHandler.lerpSpeedY};
        ItemStack monitor = new ItemStack(ModItems.MONITOR.get());
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Using", true);
        tag.putBoolean("Linked", true);
        tag.putString("LinkedDrone", drone.getUUID().toString());
        NBTTool.saveTag(monitor, tag);
        mc.player.setItemInHand(MAIN_HAND, monitor);
        try {
            // A mouse move of (8, 4) followed by one client tick turns the linked drone by half of
            // each lerp speed: yaw from X and pitch from Y.
            mc.mouseHandler.onMove(8, 4);
            mc.tick();
            assertTrue(ClientMouseHandler.lerpSpeedX > 1);
            assertEquals(0.5 * ClientMouseHandler.lerpSpeedX, drone.getYRot(), 1.0E-4);
            assertEquals(0.5 * ClientMouseHandler.lerpSpeedY, drone.getXRot(), 1.0E-4);
        } finally {
            mc.player.setItemInHand(MAIN_HAND, old);
            ClientMouseHandler.lerpSpeedX = lerp[0];
            ClientMouseHandler.lerpSpeedY = lerp[1];
        }
    }

    @Test
    void fpvGogglesAreOptional() {
        Player p = Host.player(2720, 64, 0);
        // By default goggles are not required, so a player without them passes.
        assertTrue(SbwCompat.hasEquippedFpvGoggles(p));
        Host.with(C.requireFpvGoggles, true, () -> {
            assertFalse(SbwCompat.hasEquippedFpvGoggles(p));
            // Armor index 3 is the head slot; once goggles are there, the check passes again.
            p.getInventory().armor.set(3, new ItemStack(DroneConfigStandIn.FPV_GOGGLES));
            assertTrue(SbwCompat.hasEquippedFpvGoggles(p));
        });
    }

    @Test
    void minesArmAtExactlyTheDelayWithAClickAndTheTooltipSaysSo() {
        // A 1-second delay is 20 ticks. After 19 ticks neither mine is removed and no click has
        // played; the 20th tick removes both and plays two clicks.
        Host.with(C.antiTankMineArmingDelaySeconds, 1, () -> {
            Host.spawn(ModEntities.T_90A, 2800, 64, 0);
            Tm62Entity tm62 = Host.spawn(ModEntities.TM_62, 2800, 64, 0);
            Ptkm1rEntity ptkm = Host.spawn(ModEntities.PTKM_1R, 2800, 64, 10);
            int clicks = clicks();
            for (int i = 0; i < 19; i++) {
                tm62.tick();
                ptkm.tick();
            }
            assertFalse(tm62.isRemoved() || ptkm.isRemoved());
            assertEquals(clicks, clicks());
            tm62.tick();
            ptkm.tick();
            assertTrue(tm62.isRemoved() && ptkm.isRemoved());
            assertEquals(clicks + 2, clicks());
        });
        // This runs after the block, with the default delay, and the second tooltip line states 30
        // seconds.
        assertEquals("Arms 30 seconds after placement", new ItemStack(ModItems.TM_62.get()).getTooltipLines(null).get(1).getString());
    }

    @Test
    void noTooltipLineForADelayOfZero() {
        // A delay of 0 leaves only the first tooltip line.
        Host.with(C.antiTankMineArmingDelaySeconds, 0, () -> assertEquals(1, new ItemStack(ModItems.TM_62.get()).getTooltipLines(null).size()));
    }

    @Test
    void aDestroyedUnarmedTm62StillBlowsByItsFuse() {
        Tm62Entity intact = Host.spawn(ModEntities.TM_62, 2850, 64, 0);
        // An intact mine that is not yet armed ignores the trigger.
        intact.triggerExplode();
        assertFalse(intact.isRemoved());
        Tm62Entity destroyed = Host.spawn(ModEntities.TM_62, 2860, 64, 0);
        // After taking 10 damage, the mine is removed within one tick even though it never armed.
        destroyed.hurt(new DamageSource("minecraft:generic", null, null), 10.0F);
        destroyed.tick();
        assertTrue(destroyed.isRemoved());
    }

    @Test
    void armingProgressSurvivesSaveAndLoad() {
        Host.with(C.antiTankMineArmingDelaySeconds, 1, () -> {
            Tm62Entity first = Host.spawn(ModEntities.TM_62, 2900, 64, 0);
            tick(first, 10);
            Tm62Entity second = ModEntities.TM_62.create(Host.level());
            // The 10 ticks spent so far are saved, so the loaded mine clicks on its 10th tick, 20
            // in all.
            second.load(first.saveWithoutId(new CompoundTag()));
            second.setPos(2900, 64, 0);
            int clicks = clicks();
            tick(second, 9);
            assertEquals(clicks, clicks());
            second.tick();
            assertEquals(clicks + 1, clicks());
            Tm62Entity third = ModEntities.TM_62.create(Host.level());
            // A mine loaded after it armed does not click again.
            third.load(second.saveWithoutId(new CompoundTag()));
            third.setPos(2900, 64, 0);
            third.tick();
            assertEquals(clicks + 1, clicks());
        });
    }

    @Test
    void taczArmorIgnoreIsZeroedAndTheHeadshotMultiplierOverridden() {
        // The gun data has a headshot value of 2.0, which the next test shows coming back when the
        // setting is -1.
        GunData gun = new GunData(0.6F, 2.0F);
        List<Modifier> modifiers = List.of(new Modifier(0.5F));
        ArmorIgnoreModifier armor = new ArmorIgnoreModifier();
        HeadShotModifier head = new HeadShotModifier();
        CacheValue<Float> armorIgnore = armor.initCache(ItemStack.EMPTY, gun);
        // Armor ignore starts at 0, and even after being set to 0.6 and evaluated with a 0.5
        // modifier, it is back at 0.
        assertEquals(0.0F, armorIgnore.getValue());
        armorIgnore.setValue(0.6F);
        armor.eval(modifiers, armorIgnore);
        assertEquals(0.0F, armorIgnore.getValue());
        CacheValue<Float> headShot = head.initCache(ItemStack.EMPTY, gun);
        // The headshot value is 1.25 instead of the gun's 2.0, and evaluating modifiers does not
        // change it.
        assertEquals(1.25F, headShot.getValue());
        head.eval(modifiers, headShot);
        assertEquals(1.25F, headShot.getValue());
    }

    @Test
    void aHeadshotSettingOfMinusOneKeepsTaczsValue() {
        HeadShotModifier head = new HeadShotModifier();
        // A setting of -1 keeps the gun's own headshot value of 2.0.
        Host.with(C.taczHeadshotMultiplier, -1.0, () -> {
            CacheValue<Float> headShot = head.initCache(ItemStack.EMPTY, new GunData(0.6F, 2.0F));
            assertEquals(2.0F, headShot.getValue());
        });
    }
}
