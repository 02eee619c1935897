/*
 * After a FastThrowableProjectile builds its explosion, scales the radius when
 * CommonEventHandler.isRpgRocket matches it. The new radius is the projectile's getExplosionRadius
 * times rpgExplosionScale. Other projectiles get the builder unchanged.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile;
import com.atsuishio.superbwarfare.tools.CustomExplosion;

import fun.velrivio.ciricsbw.Config;
import fun.velrivio.ciricsbw.event.CommonEventHandler;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FastThrowableProjectile.class)
public abstract class RpgRocketExplosionMixin {
    @Inject(method = "buildExplosion(Lnet/minecraft/world/phys/Vec3;)Lcom/atsuishio/superbwarfare/tools/CustomExplosion$Builder;",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void ciricsbw$scaleRpgExplosionRadius(Vec3 vec3, CallbackInfoReturnable<CustomExplosion.Builder> cir) {
        Entity projectile = (Entity) (Object) this;

        if (CommonEventHandler.isRpgRocket(projectile)) {
            CustomExplosion.Builder builder = cir.getReturnValue();

            // The builder is changed in place, so the return value itself is never replaced.
            if (builder != null) {
                if (projectile instanceof FastThrowableProjectile fastThrowable) {
                    float currentRadius = fastThrowable.getExplosionRadius();
                    double scale = Config.COMMON.rpgExplosionScale.get();
                    // The scale multiplies the projectile's own radius, not what the builder held;
                    // e.g. radius 4 with scale 1.5 gives 6.
                    float newRadius = (float) (currentRadius * scale);
                    builder.radius(newRadius);
                }
            }
        }
    }
}
