/*
 * Draws a centred HUD label while the local player sits in a vehicle's turret or passenger weapon
 * station seat and that seat's weapon is stabilized. It reads the state TurretStabilizationManager
 * keeps under the seat's key and measures from the weapon's shoot position, or the eye position,
 * to the target. When a tracked entity is locked and still alive, its name is shown.
 */
package fun.velrivio.ciricsbw.client;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import fun.velrivio.ciricsbw.Config;
import fun.velrivio.ciricsbw.turret.TurretStabilizationManager;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class TurretStabilizationHudOverlay implements LayeredDraw.Layer {
    /**
     * The layer holds no fields of its own, so this one instance serves every frame.
     */
    public static final TurretStabilizationHudOverlay INSTANCE = new TurretStabilizationHudOverlay();

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        if (!Config.COMMON.enableTurretStabilization.get()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) return;

        LocalPlayer player = mc.player;
        if (player == null) return;

        Entity vehicleEntity = player.getVehicle();
        if (!(vehicleEntity instanceof VehicleEntity vehicle) || vehicle.isWreck()) return;

        int seatIndex = vehicle.getSeatIndex(player);
        boolean isTurretController = seatIndex == vehicle.getTurretControllerIndex();
        boolean isPassengerStation = seatIndex == vehicle.getPassengerWeaponStationControllerIndex();
        if (!isTurretController && !isPassengerStation) return;

        // The label shows the state of the weapon this seat aims.
        int key = TurretStabilizationManager.key(vehicle, seatIndex);
        if (!TurretStabilizationManager.isStabilized(key)) return;

        Vec3 targetPos = TurretStabilizationManager.getTargetPos(vehicle, key);
        // Without a target position there is no distance to show, so nothing is drawn.
        if (targetPos == null) return;

        // Calculate distance to target
        Vec3 start = vehicle.getShootPosForHud(player, 1.0F);
        if (start == null) {
            start = player.getEyePosition();
        }
        double distance = start.distanceTo(targetPos);

        // Get target name if locked on entity
        String label;
        TurretStabilizationManager.StabilizationData data = TurretStabilizationManager.getData(key);
        // An id of -1 means no entity lock; an entity that is gone or dead falls back to the plain
        // label, so a stale id never shows a name.
        if (data != null && data.targetEntityId != -1) {
            Entity targetEntity = player.level().getEntity(data.targetEntityId);
            if (targetEntity != null && targetEntity.isAlive()) {
                // %.0f rounds the distance to whole metres, e.g. 12.6 shows as 13m.
                label = String.format("[TRK: %s] %.0fm", targetEntity.getName().getString(), distance);
            } else {
                label = String.format("[STAB] %.0fm", distance);
            }
        } else {
            label = String.format("[STAB] %.0fm", distance);
        }

        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();
        int textWidth = mc.font.width(label);
        // Centres the text horizontally, e.g. a width of 480 and text of 60 gives x 210.
        int x = (screenWidth - textWidth) / 2;
        // Place it just below the default crosshair
        int y = screenHeight / 2 + 24;

        // The final true draws the text with a drop shadow.
        guiGraphics.drawString(mc.font, label, x, y, 0x39FF14, true);
    }
}
