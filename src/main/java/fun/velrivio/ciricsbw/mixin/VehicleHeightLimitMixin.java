/*
 * Caps how high a vehicle can fly by rewriting the movement vector passed into
 * VehicleEntity.move() before the method runs, so every later step sees the clamped value. The
 * method reads the height limit and buffer from the common config each call and does nothing when
 * the feature is off or the vehicle is on the ground. Above the limit, upward movement is removed
 * and a small downward sink is forced. Inside the buffer band, upward movement is scaled down
 * along a smoothstep curve. Below the band, movement is only trimmed so it cannot end above the
 * limit.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import fun.velrivio.ciricsbw.Config;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * 载具 move() 方法的 HEAD 注入。
 * 使用 @ModifyVariable 在方法执行前修改 movement 参数，限制载具飞行高度上限。
 * 当载具 Y 坐标达到或超过配置的上限高度时，阻止 movement 进一步向上，
 * 强制载具缓慢下坠至上限以下。
 */
@Mixin(VehicleEntity.class)
public abstract class VehicleHeightLimitMixin {

    /**
     * 在 move() 方法开头修改传入的 movement 参数。
     * 此时 vehicle.getY() 仍为移动前的旧位置，可准确判断是否已越界。
     */
    @ModifyVariable(
            method = "move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V",
            at = @At("HEAD"),
            argsOnly = true
    )
    private Vec3 ciricsbw$limitVehicleHeight(Vec3 movement) {
        if (!Config.COMMON.enableVehicleHeightLimit.get()) {
            return movement;
        }

        // The double cast is needed because the mixin class is not a VehicleEntity at compile
        // time, but at runtime this is the vehicle being moved.
        VehicleEntity vehicle = (VehicleEntity) (Object) this;

        // 载具着地时不处理
        if (vehicle.onGround()) {
            return movement;
        }

        double maxHeight = Config.COMMON.maxVehicleHeight.get();
        double buffer = Config.COMMON.vehicleHeightBuffer.get();
        double currentY = vehicle.getY();
        // Only the vertical component is changed; x and z always pass through unchanged.
        double clampedY = movement.y;

        if (currentY >= maxHeight) {
            // 已达到上限，夹断向上的移动（y>0），仅允许下坠
            if (clampedY > 0) {
                clampedY = 0;
            }
            // 载具越过上限：以小速率强制下坠
            if (currentY > maxHeight) {
                double overshoot = currentY - maxHeight;
                // The sink speed grows with the overshoot and is capped at 0.2 per call. For
                // example, with a limit of 320 and Y at 322, the overshoot is 2 and the sink is
                // -0.1. From an overshoot of 4 onward the sink stays at -0.2.
                double sinkRate = -Math.min(0.2, overshoot * 0.05);
                // A fall that is already faster than the sink rate is left alone, because only
                // values above sinkRate are lowered.
                if (clampedY > sinkRate) {
                    clampedY = sinkRate;
                }
            }
        } else if (buffer > 0 && currentY >= maxHeight - buffer) {
            // 渐进式减速区域：接近上限时逐渐缩减可移动距离
            if (clampedY > 0) {
                double distToMax = maxHeight - currentY;
                // t is the remaining distance as a fraction of the buffer, clamped to 0..1. With
                // limit 320, buffer 10 and Y 315, t is 0.5, smoothstep gives 0.5, and an upward
                // move of 1.0 becomes 0.5.
                double t = Math.max(0, Math.min(1, distToMax / buffer));
                // smoothstep 曲线：越接近上限，可移动比例越小
                double maxRise = t * t * (3 - 2 * t);
                clampedY = clampedY * maxRise;
                // 确保移动后不超过上限
                if (currentY + clampedY > maxHeight) {
                    // This check keeps the end position from crossing the limit even when the
                    // scaled move is still too large. It never yields a negative value, so the
                    // vehicle is not pushed down here.
                    clampedY = Math.max(0, maxHeight - currentY);
                }
            }
        } else {
            // 正常高度范围：仅确保移动后不超上限
            if (clampedY > 0 && currentY + clampedY > maxHeight) {
                clampedY = Math.max(0, maxHeight - currentY);
            }
        }

        // Only when the value was actually changed is the velocity also rewritten. Without that,
        // the vehicle's stored deltaMovement would keep pushing it upward on later ticks.
        if (clampedY != movement.y) {
            // 同步修正 deltaMovement 的 Y 分量
            Vec3 delta = vehicle.getDeltaMovement();
            vehicle.setDeltaMovement(new Vec3(delta.x, clampedY, delta.z));
            return new Vec3(movement.x, clampedY, movement.z);
        }

        return movement;
    }
}
