/*
 * Keeps vehicles and turret wrecks visible on the client at long range by hooking the base Entity
 * class and filtering by instance type. Each tick on the client, it turns on noCulling for these
 * entities so frustum culling skips them. It also answers both render-distance checks with a
 * configured distance scaled by the view scale. Both distance checks compare squared distances,
 * and other entity types fall through to the original logic.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.TurretWreckEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import fun.velrivio.ciricsbw.Config;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 车辆渲染距离防裁剪 Mixin。
 *
 * 作用: 防止客户端因视锥体剔除或距离过远而不渲染载具实体。
 *
 * 挂载点:
 * 1. baseTick()                          HEAD — 客户端强制 noCulling = true
 * 2. shouldRender(double,double,double)  HEAD — 使用配置的渲染距离判断
 * 3. shouldRenderAtSqrDistance(double)   HEAD — 使用配置的渲染距离判断
 *
 * 配置项: vehicleRenderDistance
 */
@Mixin(value = Entity.class, priority = 500)
public abstract class VehicleRenderDistanceMixin {

    /**
     * 在 HEAD 强制 noCulling = true，跳过视锥体剔除。
     */
    @Inject(method = "baseTick", at = @At("HEAD"))
    private void ciricsbw$ensureVehicleNoCulling(CallbackInfo ci) {
        // The hook is applied to every Entity, so the instance type is checked at runtime and not
        // at the mixin target.
        Entity self = (Entity) (Object) this;

        // 仅客户端生效
        if (!self.level().isClientSide) {
            // noCulling only matters for client rendering, so server-side entities are never
            // modified.
            return;
        }

        // 只处理载具实体
        if ((self instanceof VehicleEntity || self instanceof TurretWreckEntity) && !self.noCulling) {
            // The flag is only written when it is still false, so later ticks do nothing once it
            // is set.
            self.noCulling = true;
        }
    }

    /**
     * shouldRender(double cameraX, double cameraY, double cameraZ) HEAD 注入。
     * 载具与相机的距离小于配置距离（乘以视距缩放，至少 1 倍）时渲染。
     */
    @Inject(method = "shouldRender(DDD)Z", at = @At("HEAD"), cancellable = true, remap = true)
    private void ciricsbw$overrideVehicleShouldRenderPos(
            double camX, double camY, double camZ,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if ((Object) this instanceof VehicleEntity || (Object) this instanceof TurretWreckEntity) {
            double renderDistance = Config.COMMON.vehicleRenderDistance.get();
            // A view scale below 1 is raised to 1, so the configured distance is never shortened.
            // For example, 256 blocks at scale 2 gives 512, while at scale 0.5 it stays 256.
            double mx = renderDistance * Math.max(1.0, Entity.getViewScale());
            double dx = ((Entity) (Object) this).getX() - camX;
            double dy = ((Entity) (Object) this).getY() - camY;
            double dz = ((Entity) (Object) this).getZ() - camZ;
            // Squared distance is compared against the squared limit to avoid a square root. With
            // mx of 256, an entity is rendered while dx²+dy²+dz² is below 65536.
            cir.setReturnValue(dx * dx + dy * dy + dz * dz < mx * mx);
        }
    }

    /**
     * shouldRenderAtSqrDistance(double distance) HEAD 注入。
     * 平方距离小于配置距离的平方时渲染。
     */
    @Inject(method = "shouldRenderAtSqrDistance", at = @At("HEAD"), cancellable = true)
    private void ciricsbw$overrideVehicleRenderDistance(double distance, CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this instanceof VehicleEntity || (Object) this instanceof TurretWreckEntity) {
            double renderDistance = Config.COMMON.vehicleRenderDistance.get();
            double mx = renderDistance * Math.max(1.0, Entity.getViewScale());
            // The incoming distance is already squared, so it is compared directly against mx
            // squared, the same bound used in the positional check above.
            cir.setReturnValue(distance < mx * mx);
        }
    }
}
