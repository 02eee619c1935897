/*
 * Turns a linked drone on the client each tick from the mouse, after ClientMouseHandler has
 * finished its own client tick. It acts only when the local player holds the monitor item whose
 * tag has both Using and Linked set, no screen is open and the mouse is grabbed. The smoothed
 * mouse speeds that ClientMouseHandler keeps in static fields are scaled and added to the drone's
 * yaw and pitch.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.event.ClientMouseHandler;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;
import com.atsuishio.superbwarfare.tools.NBTTool;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientMouseHandler.class, remap = false)
public abstract class ClientMouseHandlerDroneMixin {

    @Inject(
            method = "handleClientTick(Lnet/neoforged/neoforge/client/event/ClientTickEvent$Post;)V",
            at = @At("TAIL"),
            remap = false
    )
    private void ciricsbw$smoothDroneClientRotation(
            ClientTickEvent.Post event,
            CallbackInfo ci
    ) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer clientP = mc.player;

        // Returning here in a menu or with a free cursor keeps the drone from turning when the
        // player is not aiming.
        if (clientP == null || mc.screen != null || !mc.mouseHandler.isMouseGrabbed()) {
            return;
        }

        ItemStack stack = clientP.getMainHandItem();
        if (stack.is(ModItems.MONITOR.get())) {
            CompoundTag tag = NBTTool.getTag(stack);
            boolean using = tag.getBoolean("Using");
            boolean hasDrone = tag.getBoolean("Linked");

            if (using && hasDrone) {
                String linkedDroneUuid = tag.getString("LinkedDrone");
                DroneEntity drone = EntityFindUtil.INSTANCE.findDrone(clientP.level(), linkedDroneUuid);

                if (drone != null) {

                    final double MOUSE_INPUT_THRESHOLD = 0.0001;
                    final double MOUSE_SENSITIVITY_DRONE = 0.5;

                    // With the 0.5 factor, a lerpSpeedX of 4 turns the drone by 2 degrees this
                    // tick; if both speeds are within the threshold, the rotation is left as it
                    // is.
                    double lerpX = ClientMouseHandler.lerpSpeedX;
                    double lerpY = ClientMouseHandler.lerpSpeedY;
                    if (Math.abs(lerpX) > MOUSE_INPUT_THRESHOLD || Math.abs(lerpY) > MOUSE_INPUT_THRESHOLD) {

                        drone.setYRot(drone.getYRot() + (float) (MOUSE_SENSITIVITY_DRONE * lerpX));
                        // Pitch is held between -10 and 90, the same range the drone travel code
                        // uses.
                        drone.setXRot(Mth.clamp(drone.getXRot() + (float) (MOUSE_SENSITIVITY_DRONE * lerpY), -10.0F, 90.0F));
                        // Copying the new angles into the previous-tick fields keeps rendering
                        // from blending from the old angle, so the turn shows at once.
                        drone.yRotO = drone.getYRot();
                        drone.xRotO = drone.getXRot();
                    }
                }
            }
        }
    }
}
