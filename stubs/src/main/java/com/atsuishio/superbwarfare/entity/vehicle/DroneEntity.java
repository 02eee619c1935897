// Stand-in for SuperbWarfare's DroneEntity: a remote-controlled drone with its inputs, attachments
// and its own travel step.
package com.atsuishio.superbwarfare.entity.vehicle;

import com.atsuishio.superbwarfare.data.CustomData;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModDamageTypes;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.tools.NBTTool;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class DroneEntity extends VehicleEntity {
    public static final EntityDataAccessor<Float> DELTA_X_ROT = new EntityDataAccessor<>("delta_x_rot");
    public static final EntityDataAccessor<String> CONTROLLER = new EntityDataAccessor<>("controller");
    public static final EntityDataAccessor<String> ATTACHMENT = new EntityDataAccessor<>("attachment");

    public boolean left;
    public boolean right;
    public boolean forward;
    public boolean back;
    public boolean up;
    public boolean down;
    private int holdTickX;
    private int holdTickY;
    private int holdTickZ;
    private float deltaRot;
    private float bodyPitch;
    private float mouseMoveSpeedX;
    private float mouseMoveSpeedY;

    public DroneEntity(EntityType<? extends DroneEntity> type, Level level) {
        super(type, level);
        entityData.set(DELTA_X_ROT, 0.0F);
        entityData.set(CONTROLLER, "none");
        entityData.set(ATTACHMENT, "");
    }

    @Override
    public void tick() {
        baseTick();
        travel();
        move(MoverType.SELF, getDeltaMovement());
    }

    /**
     * Climbs or sinks with the vertical inputs and coasts otherwise.
     */
    public void travel() {
        Vec3 motion = getDeltaMovement();
        double vertical = up ? 0.2 : down ? -0.2 : motion.y * 0.9 - 0.04;
        Vector3f push = getForwardDirection().mul(forward ? 0.05F : back ? -0.05F : 0.0F);
        setDeltaMovement(motion.x * 0.9 + push.x, vertical, motion.z * 0.9 + push.z);
    }

    /**
     * Links a monitor, or mounts an attachment listed in the drone attachment data.
     */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(ModItems.MONITOR.get())) {
            CompoundTag tag = NBTTool.getTag(stack);
            tag.putBoolean("Linked", true);
            tag.putString("LinkedDrone", getUUID().toString());
            NBTTool.saveTag(stack, tag);
            entityData.set(CONTROLLER, player.getUUID().toString());
            return InteractionResult.SUCCESS;
        }
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (!stack.isEmpty() && CustomData.DRONE_ATTACHMENT.containsKey(id) && entityData.get(ATTACHMENT).isEmpty()) {
            entityData.set(ATTACHMENT, id);
            stack.shrink(1);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    public void hitEntityCrash(Player controller, Entity target) {
        float damage = (float) (getLastTickSpeed() * 20.0);
        target.hurt(ModDamageTypes.causeVehicleStrikeDamage(level().registryAccess(), this, controller == null ? this : controller), damage);
    }

    public Vector3f getForwardDirection() {
        double yaw = Math.toRadians(getYRot());
        return new Vector3f((float) -Math.sin(yaw), 0.0F, (float) Math.cos(yaw));
    }

    public Vector3f getRightDirection() {
        double yaw = Math.toRadians(getYRot());
        return new Vector3f((float) -Math.cos(yaw), 0.0F, (float) -Math.sin(yaw));
    }

    public boolean leftInputDown() {
        return left;
    }

    public boolean rightInputDown() {
        return right;
    }

    public boolean forwardInputDown() {
        return forward;
    }

    public boolean backInputDown() {
        return back;
    }

    public boolean upInputDown() {
        return up;
    }

    public boolean downInputDown() {
        return down;
    }

    public int getHoldTickX() {
        return holdTickX;
    }

    public void setHoldTickX(int holdTickX) {
        this.holdTickX = holdTickX;
    }

    public int getHoldTickY() {
        return holdTickY;
    }

    public void setHoldTickY(int holdTickY) {
        this.holdTickY = holdTickY;
    }

    public int getHoldTickZ() {
        return holdTickZ;
    }

    public void setHoldTickZ(int holdTickZ) {
        this.holdTickZ = holdTickZ;
    }

    public float getDeltaRot() {
        return deltaRot;
    }

    public void setDeltaRot(float deltaRot) {
        this.deltaRot = deltaRot;
    }

    public float getBodyPitch() {
        return bodyPitch;
    }

    public void setBodyPitch(float bodyPitch) {
        this.bodyPitch = bodyPitch;
    }

    public float getMouseMoveSpeedX() {
        return mouseMoveSpeedX;
    }

    public void setMouseMoveSpeedX(float speed) {
        mouseMoveSpeedX = speed;
    }

    public float getMouseMoveSpeedY() {
        return mouseMoveSpeedY;
    }

    public void setMouseMoveSpeedY(float speed) {
        mouseMoveSpeedY = speed;
    }
}
