/*
 * Replaces the destruction sequence of airplanes, helicopters and airships in VehicleDestroyUtils
 * with one that runs at once, and swaps the vehicle explosion for a CustomExplosion at the
 * vehicle's current position. Both injections are gated by the same vehicleImmediateExplosion
 * config value. When it is on, the destroy() hook calls vehicleExplosion(), which lands in the
 * second hook and explodes immediately. The destroy() hook does not cancel the original method,
 * which continues after it. A flag on the vehicle keeps the air-vehicle sequence from running
 * twice for the same vehicle.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.data.vehicle.subdata.DestroyInfo;
import com.atsuishio.superbwarfare.data.vehicle.subdata.VehicleType;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.entity.vehicle.utils.VehicleDestroyUtils;
import com.atsuishio.superbwarfare.tools.CustomExplosion;

import fun.velrivio.ciricsbw.Config;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * VehicleDestroyUtils 的立即爆炸注入。
 *
 * <p>分两步注入：
 * <ol>
 *   <li>{@code destroy()} 的 HEAD：对 Airplane/Helicopter/Airship 立即执行
 *       爆炸乘客 → 爆炸载具 → 喷出乘客。</li>
 *   <li>{@code vehicleExplosion()} 的 HEAD：取消原版逻辑，
 *       在载具当前位置立即调用 CustomExplosion.explode()。</li>
 * </ol>
 */
@Mixin(VehicleDestroyUtils.class)
public abstract class VehicleImmediateExplosionMixin {

    // ── 第一步：空中载具立即执行销毁序列 ─────────────────────────────────────────────────────────────────────

    /**
     * 在 destroy() 的 HEAD 处对空中载具立即执行乘客处理、载具爆炸与喷出乘客。
     * 不取消原方法。
     */
    @Inject(
        method = "destroy(Lcom/atsuishio/superbwarfare/entity/vehicle/base/VehicleEntity;)V",
        at = @At("HEAD"),
        remap = false
    )
    private static void ciricsbw$immediateAirVehicleExplosion(VehicleEntity vehicle, CallbackInfo ci) {
        // When the option is off, nothing runs here and the original destroy() proceeds untouched.
        if (!Config.COMMON.vehicleImmediateExplosion.get()) return;

        // Ground vehicle types return here and keep the original destruction path. The
        // vehicleExplosion hook still applies to them whenever the option is on.
        VehicleType type = vehicle.getVehicleType();
        // 仅处理空中载具（飞机/直升机/飞艇）—— 地面载具不受影响
        if (type != VehicleType.AIRPLANE
                && type != VehicleType.HELICOPTER
                && type != VehicleType.AIRSHIP) return;

        // 幂等保护：复用 sympatheticDetonated 标志，防止重复执行
        if (vehicle.getSympatheticDetonated()) return;

        // The flag is set before any explosion is triggered, so a re-entrant destroy() call caused
        // by this sequence returns at the check above.
        vehicle.setSympatheticDetonated(true);

        // The destroy info from the vehicle's computed data decides whether passengers are
        // exploded, crashed, or left alone. It also supplies the radius, damage and block
        // behaviour for the explosion.
        DestroyInfo destroyInfo = vehicle.computed().getDestroyInfo();

        // ── 乘客 ──────────────────────────────────────────────────────────
        if (destroyInfo.getExplodePassengers()) {
            // Crash handling is chosen only when the vehicle is flagged as crashed and the data
            // allows crashing passengers; otherwise passengers are exploded.
            if (vehicle.getCrash() && destroyInfo.getCrashPassengers()) {
                VehicleDestroyUtils.crashPassengers(vehicle);
            } else {
                VehicleDestroyUtils.explodePassengers(vehicle);
            }
        }

        // ── 载具爆炸 ──────────────────────────────────────────────────────
        // vehicleExplosion() 由下方注入接管，此处调用即为立即爆炸路径。
        VehicleDestroyUtils.vehicleExplosion(vehicle, destroyInfo);

        // ── 喷出乘客 ──────────────────────────────────────────────────────
        vehicle.ejectPassengers();
    }

    // ── 第二步：拦截爆炸 ─────────────────────────────────────────────────────────────────────────────────

    /**
     * 取消 vehicleExplosion() 的原版逻辑，
     * 改为在载具当前位置立即调用 CustomExplosion.explode()。
     */
    @Inject(
        method = "vehicleExplosion(Lcom/atsuishio/superbwarfare/entity/vehicle/base/VehicleEntity;Lcom/atsuishio/superbwarfare/data/vehicle/subdata/DestroyInfo;)V",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private static void ciricsbw$immediateVehicleExplosion(
            VehicleEntity vehicle,
            DestroyInfo destroyInfo,
            CallbackInfo ci
    ) {
        // With the option off, the hook returns without cancelling, so the original
        // vehicleExplosion body runs.
        if (!Config.COMMON.vehicleImmediateExplosion.get()) return;

        // Cancelling comes before the radius check. A radius of zero or less therefore produces no
        // explosion at all, neither the original nor the custom one.
        ci.cancel();

        // 在当前位置立即执行爆炸
        float explosionRadius = destroyInfo.getExplosionRadius();
        if (explosionRadius > 0) {
            float explosionDamage = destroyInfo.getExplosionDamage();
            // The explosion is built at the vehicle itself and credits the vehicle's last
            // attacker, with radius and damage taken directly from the destroy info.
            CustomExplosion.Builder explosion = new CustomExplosion.Builder(vehicle)
                    .attacker(vehicle.getLastAttacker())
                    .radius(explosionRadius)
                    .damage(explosionDamage);
            // Blocks are kept unless the destroy info explicitly allows the explosion to break
            // them.
            if (!destroyInfo.getExplodeBlocks()) {
                explosion.keepBlock();
            }
            // explode() is called straight away inside the destroy call rather than at some later
            // point.
            explosion.explode();
        }
    }
}
