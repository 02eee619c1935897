package fun.velrivio.ciricsbw.client;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.event.ClientMouseHandler;
import com.mojang.blaze3d.platform.InputConstants;

import fun.velrivio.ciricsbw.Config;
import fun.velrivio.ciricsbw.network.SetTurretStabilizationPayload;
import fun.velrivio.ciricsbw.turret.TurretStabilizationManager;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class TurretStabilizationClientHandler {
    /**
     * Unbound by default, so players must assign a key in the controls menu before they can toggle
     * manually.
     */
    public static final KeyMapping KEY_STABILIZATION = new KeyMapping(
            "key.ciricsbw.turret_stabilization",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.ciricsbw"
    );

    /**
     * Throttle state for the server sync in handleSlewing; both are reset whenever stabilization
     * is enabled, so the first slew is not resent at once.
     */
    private static long lastSlewSyncTime = 0;
    private static Vec3 lastSyncedTargetPos = null;
    /**
     * Weapon key (see TurretStabilizationManager.key) the player last switched off by key;
     * auto-enable skips only this key, and -1 means none.
     */
    private static int manualDisabledKey = -1;
    // Track the last known vehicle ID for cleanup when player exits vehicle
    private static int lastVehicleId = -1;

    private TurretStabilizationClientHandler() {
    }

    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KEY_STABILIZATION);
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        Entity vehicleEntity = player.getVehicle();
        if (!(vehicleEntity instanceof VehicleEntity vehicle) || vehicle.isWreck()) {
            // Player exited vehicle or vehicle destroyed - clean up; a key press here does nothing
            while (KEY_STABILIZATION.consumeClick()) { }
            if (lastVehicleId != -1) {
                // Runs once per exit, because lastVehicleId is reset to -1 and later ticks outside
                // a vehicle skip this block.
                TurretStabilizationManager.clear(lastVehicleId);
                // The weapon station's state too, kept under the complement of the vehicle id.
                TurretStabilizationManager.clear(~lastVehicleId);
                lastVehicleId = -1;
                manualDisabledKey = -1;
            }
            return;
        }

        // Recorded before the seat check, so leaving from any seat still clears the state of both
        // of the vehicle's weapons.
        lastVehicleId = vehicle.getId();

        // Only the turret controller or passenger weapon station controller can use these features
        int seatIndex = vehicle.getSeatIndex(player);
        boolean isTurretController = seatIndex == vehicle.getTurretControllerIndex();
        boolean isPassengerStation = seatIndex == vehicle.getPassengerWeaponStationControllerIndex();
        // Must match the seat check in TurretStabilizationHudOverlay, or the label and the
        // controls disagree.
        if (!isTurretController && !isPassengerStation) {
            while (KEY_STABILIZATION.consumeClick()) { }
            return;
        }
        // The turret and the weapon station each keep their own state under this key.
        int key = TurretStabilizationManager.key(vehicle, seatIndex);

        // Handle key toggle
        while (KEY_STABILIZATION.consumeClick()) {
            // With the feature disabled, this return also skips auto-enable and slewing for the
            // rest of the tick.
            if (!Config.COMMON.enableTurretStabilization.get()) return;
            toggleStabilization(mc, player, vehicle, key);
        }

        // Auto-enable stabilization if configured and not already active
        if (Config.COMMON.enableTurretStabilization.get() && Config.COMMON.autoTurretStabilization.get()
                && !TurretStabilizationManager.isStabilized(key)
                && manualDisabledKey != key) {
            // Tried every tick until the vehicle is stabilized, unless the player switched it off
            // by key.
            initializeStabilization(player, vehicle, key);
        }

        // Handle slewing if stabilized
        if (TurretStabilizationManager.isStabilized(key) && Config.COMMON.enableTurretSlewing.get()) {
            handleSlewing(mc, player, vehicle, key);
        }
    }

    private static void initializeStabilization(LocalPlayer player, VehicleEntity vehicle, int key) {
        // Without a HUD shoot position, the player's eyes are the ray origin.
        Vec3 start = vehicle.getShootPosForHud(player, 1.0F);
        if (start == null) {
            start = player.getEyePosition();
        }

        Vec3 dir = vehicle.getShootDirectionForHud(player, 1.0F);
        if (dir == null) {
            dir = player.getViewVector(1.0F);
        }

        double maxDist = Config.COMMON.turretStabilizationMaxRange.get();
        Vec3 end = start.add(dir.scale(maxDist));

        // Raycast
        BlockHitResult blockHit = player.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a miss the target is the point at full configured range along the aim.
        Vec3 targetPos = (blockHit.getType() != HitResult.Type.MISS) ? blockHit.getLocation() : end;

        // When auto-enabled, use distance-based targetPos (don't lock to entities)
        TurretStabilizationManager.setStabilized(key, true, targetPos, -1);
        lastSyncedTargetPos = targetPos;
        lastSlewSyncTime = System.currentTimeMillis();
        PacketDistributor.sendToServer(new SetTurretStabilizationPayload(vehicle.getId(), true, targetPos.x, targetPos.y, targetPos.z, -1));
    }

    private static void toggleStabilization(Minecraft mc, LocalPlayer player, VehicleEntity vehicle, int key) {
        if (TurretStabilizationManager.isStabilized(key)) {
            // Disable
            TurretStabilizationManager.setStabilized(key, false, Vec3.ZERO, -1);
            // Stops the auto-enable check from turning stabilization straight back on next tick.
            manualDisabledKey = key;
            PacketDistributor.sendToServer(new SetTurretStabilizationPayload(vehicle.getId(), false, 0, 0, 0, -1));
            player.playSound(SoundEvents.NOTE_BLOCK_BASS.value(), 1.0F, 0.8F);
            mc.gui.setOverlayMessage(Component.translatable("message.ciricsbw.turret_stabilization.off"), false);
        } else {
            // A manual enable lifts the auto-enable block for every vehicle.
            manualDisabledKey = -1;
            // Enable
            Vec3 start = vehicle.getShootPosForHud(player, 1.0F);
            if (start == null) {
                start = player.getEyePosition();
            }

            Vec3 dir = vehicle.getShootDirectionForHud(player, 1.0F);
            if (dir == null) {
                dir = player.getViewVector(1.0F);
            }

            double maxDist = Config.COMMON.turretStabilizationMaxRange.get();
            Vec3 end = start.add(dir.scale(maxDist));

            // Raycast for blocks, then for entities up to the block hit
            BlockHitResult blockHit = player.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            Vec3 targetPos = (blockHit.getType() != HitResult.Type.MISS) ? blockHit.getLocation() : end;

            // The entity search ends at the block hit, so nothing behind a wall is locked; the
            // 3-block inflation catches entities just off the ray.
            AABB searchBox = new AABB(start, targetPos).inflate(3.0);
            EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(player.level(), player, start, targetPos, searchBox,
                    e -> !e.isSpectator() && e.isPickable() && e != vehicle && !vehicle.getPassengers().contains(e));

            int targetEntityId = -1;
            if (entityHit != null && entityHit.getType() != HitResult.Type.MISS) {
                Entity target = entityHit.getEntity();
                targetEntityId = target.getId();
                // Aims at mid-height, e.g. 0.9 above the feet of an entity 1.8 tall.
                targetPos = target.position().add(0, target.getBbHeight() * 0.5, 0);
            }

            TurretStabilizationManager.setStabilized(key, true, targetPos, targetEntityId);
            lastSyncedTargetPos = targetPos;
            lastSlewSyncTime = System.currentTimeMillis();
            PacketDistributor.sendToServer(new SetTurretStabilizationPayload(vehicle.getId(), true, targetPos.x, targetPos.y, targetPos.z, targetEntityId));
            player.playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 1.0F, 2.0F);
            mc.gui.setOverlayMessage(Component.translatable("message.ciricsbw.turret_stabilization.on"), false);
        }
    }

    private static void handleSlewing(Minecraft mc, LocalPlayer player, VehicleEntity vehicle, int key) {
        // We only slew if mouse is grabbed and no screen is open
        if (mc.screen != null || !mc.mouseHandler.isMouseGrabbed()) return;

        double lerpX = ClientMouseHandler.lerpSpeedX;
        double lerpY = ClientMouseHandler.lerpSpeedY;

        // A nearly still mouse changes nothing, so the raycast and sync are skipped.
        if (Math.abs(lerpX) < 0.0001 && Math.abs(lerpY) < 0.0001) return;

        Vec3 start = vehicle.getShootPosForHud(player, 1.0F);
        if (start == null) {
            start = player.getEyePosition();
        }

        // Get current target pos
        Vec3 currentTarget = TurretStabilizationManager.getTargetPos(vehicle, key);
        // Nothing to slew from without a stored target.
        if (currentTarget == null) return;

        // Calculate current distance to target to preserve it if we miss
        double dist = Math.max(10.0, start.distanceTo(currentTarget));

        // Slew the vector
        Vec3 viewDir = currentTarget.subtract(start).normalize();
        
        // Build a local orthonormal basis
        Vec3 up = new Vec3(0, 1, 0);
        // Crossing with world up gives a horizontal right vector; this is near zero only when
        // aiming almost straight up or down.
        Vec3 right = viewDir.cross(up);
        if (right.lengthSqr() < 0.0001) {
            // Looking straight up/down, arbitrary right
            right = new Vec3(1, 0, 0);
        } else {
            right = right.normalize();
        }
        // Perpendicular to both right and the view, so mouse offsets tilt the aim without changing
        // its length much.
        Vec3 trueUp = right.cross(viewDir).normalize();

        // Scale mouse movement by the configured slewing speed
        double speedMult = Config.COMMON.turretSlewingSpeed.get();
        // Offsets are added to a unit vector, e.g. lerpX 50 at speed 1 gives dx 0.1, about a 5.7
        // degree turn to the right.
        double dx = lerpX * 0.002 * speedMult; 
        double dy = (lerpY * 0.002) * speedMult;
        
        // Inverted Y if configured
        if (ClientMouseHandler.invertY() != 0) {
            dy = -dy;
        }

        // Normalized again so the ray below reaches exactly maxDist.
        Vec3 newDir = viewDir.add(right.scale(dx)).add(trueUp.scale(dy)).normalize();

        // Recalculate raycast
        double maxDist = Config.COMMON.turretStabilizationMaxRange.get();
        Vec3 rayEnd = start.add(newDir.scale(maxDist));

        BlockHitResult blockHit = player.level().clip(new ClipContext(start, rayEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 newTarget;
        // A block hit replaces the old distance; otherwise the previous distance, floored at 10
        // and capped at maxDist, is kept.
        if (blockHit.getType() != HitResult.Type.MISS) {
            newTarget = blockHit.getLocation();
        } else {
            // Keep the distance but change angle
            newTarget = start.add(newDir.scale(Math.min(dist, maxDist)));
        }

        // Update local prediction immediately for smooth client-side behavior
        TurretStabilizationManager.updateTargetPos(key, newTarget);

        // Network sync (throttled)
        long now = System.currentTimeMillis();
        // 16.0 is 4 squared, so any jump over 4 blocks syncs at once. Sending -1 drops any entity
        // lock on the server.
        if (now - lastSlewSyncTime > 100 || (lastSyncedTargetPos != null && lastSyncedTargetPos.distanceToSqr(newTarget) > 16.0)) {
            // Sync every 100ms or when target moved > 4 blocks
            lastSlewSyncTime = now;
            lastSyncedTargetPos = newTarget;
            // When slewing manually, disconnect any entity locks
            PacketDistributor.sendToServer(new SetTurretStabilizationPayload(vehicle.getId(), true, newTarget.x, newTarget.y, newTarget.z, -1));
        }
    }
}
