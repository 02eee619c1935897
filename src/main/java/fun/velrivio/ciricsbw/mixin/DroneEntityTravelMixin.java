/*
 * Replaces the drone's per-tick movement with its own steering. Held keys build up roll, pitch and
 * lift over several ticks; those values decay each tick and are turned into velocity along the
 * drone's right, forward and up directions. Three unique fields record the last direction pressed
 * on each axis, so a hold counter restarts whenever the direction changes. After movement, the
 * controller's mouse input turns the drone, and any entity in a small box at its eye position
 * triggers a crash hit.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.entity.projectile.C4Entity;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModDamageTypes;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.init.ModTags;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;
import com.atsuishio.superbwarfare.tools.NBTTool;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DroneEntity.class, remap = false)
public abstract class DroneEntityTravelMixin {

    /**
     * Last vertical key state: 1 for up, -1 for down, 0 for neither. A change resets HoldTickY so
     * the climb or descent builds up from zero.
     */
    @Unique
    private int ciricsbw$lastVerticalInput = 0;
    /**
     * Same for left and right (1 right, -1 left), paired with HoldTickX.
     */
    @Unique
    private int ciricsbw$lastHorizontalInput = 0;
    /**
     * Same for forward and back (1 forward, -1 back), paired with HoldTickZ.
     */
    @Unique
    private int ciricsbw$lastForwardInput = 0;

    // Replaces the original travel logic entirely.
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true, remap = false)
    private void ciricsbw$improvedDroneTravel(CallbackInfo ci) {
        // Cancelling first means the original travel body never runs, whatever path the code below
        // takes.
        ci.cancel();

        DroneEntity drone = (DroneEntity) (Object) this;

        if (!drone.onGround()) {
            boolean left = drone.leftInputDown();
            boolean right = drone.rightInputDown();

            if (right) {
                if (this.ciricsbw$lastHorizontalInput != 1) {
                    drone.setHoldTickX(0);
                    this.ciricsbw$lastHorizontalInput = 1;
                }
                // HoldTickX counts up to 10, but the step uses at most 5. The roll push therefore
                // grows 0.3, 0.6 and so on up to 1.5 per tick, and stays there.
                drone.setHoldTickX(Math.min(drone.getHoldTickX() + 1, 10));
                drone.setDeltaRot(drone.getDeltaRot() - 0.3f * Math.min(drone.getHoldTickX(), 5));
            } else if (left) {
                if (this.ciricsbw$lastHorizontalInput != -1) {
                    drone.setHoldTickX(0);
                    this.ciricsbw$lastHorizontalInput = -1;
                }
                drone.setHoldTickX(Math.min(drone.getHoldTickX() + 1, 10));
                drone.setDeltaRot(drone.getDeltaRot() + 0.3f * Math.min(drone.getHoldTickX(), 5));
            } else {
                drone.setHoldTickX(0);
                this.ciricsbw$lastHorizontalInput = 0;
            }

            boolean forward = drone.forwardInputDown();
            boolean back = drone.backInputDown();
            float currentDeltaXRot = drone.getEntityData().get(DroneEntity.DELTA_X_ROT);

            if (forward) {
                if (this.ciricsbw$lastForwardInput != 1) {
                    drone.setHoldTickZ(0);
                    this.ciricsbw$lastForwardInput = 1;
                }
                drone.setHoldTickZ(Math.min(drone.getHoldTickZ() + 1, 10));
                drone.getEntityData().set(DroneEntity.DELTA_X_ROT, currentDeltaXRot - 0.3f * Math.min(drone.getHoldTickZ(), 5));
            } else if (back) {
                if (this.ciricsbw$lastForwardInput != -1) {
                    drone.setHoldTickZ(0);
                    this.ciricsbw$lastForwardInput = -1;
                }
                drone.setHoldTickZ(Math.min(drone.getHoldTickZ() + 1, 10));
                drone.getEntityData().set(DroneEntity.DELTA_X_ROT, currentDeltaXRot + 0.3f * Math.min(drone.getHoldTickZ(), 5));
            } else {
                drone.setHoldTickZ(0);
                this.ciricsbw$lastForwardInput = 0;
            }
            // Airborne drag: horizontal speed keeps 96.5% and vertical speed keeps 70% each tick,
            // before lift is added below.
            drone.setDeltaMovement(drone.getDeltaMovement().multiply(0.965, 0.7, 0.965));
        } else {
            // On the ground, horizontal speed keeps 80% and roll, pitch and body pitch shrink by
            // 30% a tick toward level.
            drone.setDeltaMovement(drone.getDeltaMovement().multiply(0.8, 1.0, 0.8));
            drone.setZRot(drone.getRoll() * 0.7f);
            drone.setXRot(drone.getXRot() * 0.7f);
            drone.setBodyPitch(drone.getBodyPitch() * 0.7f);
        }

        // In water, every fourth tick the drone slows to 60% speed and takes damage credited to
        // its first passenger, or to itself when it has none.
        if (drone.isInWater() && drone.tickCount % 4 == 0) {
            drone.setDeltaMovement(drone.getDeltaMovement().multiply(0.6, 0.6, 0.6));
            // Damage is 26 plus 60 times the square of (last tick speed minus 0.4); for example, a
            // speed of 0.9 gives 26 + 60 × 0.25 = 41.
            drone.hurt(
                    ModDamageTypes.causeVehicleStrikeDamage(
                            drone.level().registryAccess(),
                            drone,
                            ((drone.getFirstPassenger() == null) ? drone : drone.getFirstPassenger())
                    ),
                    (float) (26 + 60 * Math.pow(drone.getLastTickSpeed() - 0.4, 2))
            );
        }

        boolean up = drone.upInputDown();
        boolean down = drone.downInputDown();
        float verticalPower = drone.getPower();

        if (up) {
            if (this.ciricsbw$lastVerticalInput != 1) {
                drone.setHoldTickY(0);
                this.ciricsbw$lastVerticalInput = 1;
                // On the first tick of up input, a falling drone has its vertical speed zeroed so
                // it starts climbing at once.
                if (drone.getDeltaMovement().y < 0) {
                    drone.setDeltaMovement(new Vec3(drone.getDeltaMovement().x, 0, drone.getDeltaMovement().z));
                }
            }
            // HoldTickY caps at 8. Power rises by 0.01 per held tick, up to 0.05 per tick, and
            // never goes above 0.2.
            drone.setHoldTickY(Math.min(drone.getHoldTickY() + 1, 8));
            verticalPower = Math.min(
                    verticalPower + 0.01f * Math.min(drone.getHoldTickY(), 5),
                    0.2f
            );
            // Climb speed is set directly at 0.05 per held tick, capped at six ticks, so it
            // reaches 0.3 before lift is added.
            double targetClimbSpeed = 0.05 * Math.min(drone.getHoldTickY(), 6);
            drone.setDeltaMovement(new Vec3(drone.getDeltaMovement().x, targetClimbSpeed, drone.getDeltaMovement().z));

        } else if (down) {
            if (this.ciricsbw$lastVerticalInput != -1) {
                drone.setHoldTickY(0);
                this.ciricsbw$lastVerticalInput = -1;
                if (drone.getDeltaMovement().y > 0) {
                    drone.setDeltaMovement(new Vec3(drone.getDeltaMovement().x, 0, drone.getDeltaMovement().z));
                }
            }
            drone.setHoldTickY(Math.min(drone.getHoldTickY() + 1, 8));
            // Power drops by up to 0.1 a tick but stays at least 0.06 in the air, or 0 on the
            // ground. Descent speed mirrors the climb, down to -0.3.
            verticalPower = Math.max(
                    verticalPower - 0.02f * Math.min(drone.getHoldTickY(), 5),
                    drone.onGround() ? 0f : 0.06f
            );
            double targetDescendSpeed = -0.05 * Math.min(drone.getHoldTickY(), 6);
            drone.setDeltaMovement(new Vec3(drone.getDeltaMovement().x, targetDescendSpeed, drone.getDeltaMovement().z));

        } else {
            drone.setHoldTickY(0);
            this.ciricsbw$lastVerticalInput = 0;

            // While falling, power rises by 0.005, up to 0.2. Otherwise it falls by 0.005 in the
            // air or by 0.0005 on the ground, but not below 0.02.
            if (drone.getDeltaMovement().y < 0) {
                verticalPower = Math.min(verticalPower + 0.005f, 0.2f);
            } else {
                verticalPower = Math.max(
                        verticalPower - (drone.onGround() ? 0.0005f : 0.005f),
                        0.02f
                );
            }

            if (!drone.onGround()) {
                // Vertical speed keeps 88% each idle airborne tick, on top of the drag applied
                // above.
                drone.setDeltaMovement(new Vec3(drone.getDeltaMovement().x, drone.getDeltaMovement().y * 0.88, drone.getDeltaMovement().z));
            }
        }
        drone.setPower(verticalPower);

        // Both rotation deltas lose 30% each tick, so steering fades once keys are released. The
        // decayed values then drive roll, pitch and thrust, with roll and body pitch held within
        // ±30.
        drone.setDeltaRot(drone.getDeltaRot() * 0.7f);
        drone.getEntityData().set(DroneEntity.DELTA_X_ROT, drone.getEntityData().get(DroneEntity.DELTA_X_ROT) * 0.7f);

        drone.setZRot(Mth.clamp(drone.getRoll() - drone.getDeltaRot(), -30, 30));
        drone.setBodyPitch(Mth.clamp(drone.getBodyPitch() - drone.getEntityData().get(DroneEntity.DELTA_X_ROT), -30, 30));

        // Lift adds 0.6 × power upward; at the 0.2 cap, that is 0.12 per tick.
        drone.setDeltaMovement(drone.getDeltaMovement().add(0, verticalPower * 0.6, 0));

        // Sideways thrust is the right direction scaled by the roll delta and 0.017; a delta of
        // 1.5 adds about 0.0255 per tick.
        Vector3f right = drone.getRightDirection().mul(drone.getDeltaRot());
        drone.setDeltaMovement(drone.getDeltaMovement().add(
                new Vec3(right.x, right.y, right.z).scale(0.017)
        ));

        // The pitch delta is negated, so forward input, which lowers DELTA_X_ROT, pushes along the
        // forward direction.
        Vector3f forward = drone.getForwardDirection().mul(-drone.getEntityData().get(DroneEntity.DELTA_X_ROT));
        drone.setDeltaMovement(drone.getDeltaMovement().add(
                new Vec3(forward.x, forward.y, forward.z).scale(0.017)
        ));

        // The controller comes from the CONTROLLER entry of the entity data. It can be null, and
        // it is still passed to hitEntityCrash below.
        Player controller = EntityFindUtil.INSTANCE.findPlayer(drone.level(), drone.getEntityData().get(DroneEntity.CONTROLLER));
        if (controller != null) {
            ItemStack stack = controller.getMainHandItem();
            if (stack.is(ModItems.MONITOR.get())) {
                CompoundTag tag = NBTTool.getTag(stack);
                if (tag.getBoolean("Using")) {
                    float speedX = drone.getMouseMoveSpeedX();
                    float speedY = drone.getMouseMoveSpeedY();

                    final float MOUSE_INPUT_EPSILON = 0.0001f;

                    final float MOUSE_SENSITIVITY = 0.5f;

                    // If both mouse speeds are within the epsilon, this counts as no input, and
                    // the rotation and stored speeds are left untouched.
                    boolean hasInput = (Math.abs(speedX) > MOUSE_INPUT_EPSILON || Math.abs(speedY) > MOUSE_INPUT_EPSILON);

                    if (hasInput) {
                        drone.setYRot(drone.getYRot() + MOUSE_SENSITIVITY * speedX);
                        drone.setXRot(Mth.clamp(drone.getXRot() + MOUSE_SENSITIVITY * speedY, -10, 90));
                        drone.yRotO = drone.getYRot();
                        drone.xRotO = drone.getXRot();

                        // Clearing the stored speeds after use stops the same mouse movement from
                        // turning the drone again on the next tick.
                        drone.setMouseMoveSpeedX(0);
                        drone.setMouseMoveSpeedY(0);
                    }
                }
            }
        }
        // Collision probe: a 0.7 by 0.3 by 0.7 box centred on the drone's eye position.
        float boxSize = 0.7f;
        AABB aabb = AABB.ofSize(drone.getEyePosition(), boxSize, 0.3, boxSize);

        for (Entity target : drone.level().getEntitiesOfClass(Entity.class, aabb, e -> true)) {
            // Items, projectiles, decoy-tagged types, area effect clouds, C4 and the drone itself
            // are skipped; any other entity in the box makes the drone crash into it.
            if (drone != target
                    && target != null
                    && !(target instanceof ItemEntity)
                    && !(target instanceof Projectile)
                    && !target.getType().is(ModTags.EntityTypes.DECOY)
                    && !(target instanceof AreaEffectCloud)
                    && !(target instanceof C4Entity)
            ) {
                drone.hitEntityCrash(controller, target);
            }
        }
    }
}
