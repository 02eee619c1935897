/*
 * Adds an arming delay to Tm62Entity mines. Each tick hands the armed flag and the tick count to
 * AntiTankMineHelper, which returns the new flag and writes the count back through a callback.
 * While the helper reports the delay as enabled and the mine is unarmed, touch triggers are always
 * cancelled. Explosion triggers are cancelled only while the mine's HEALTH data is above zero.
 * Both values go into the entity's save data, so arming progress survives a reload.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.entity.projectile.Tm62Entity;

import fun.velrivio.ciricsbw.util.AntiTankMineHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Tm62Entity.class)
public abstract class Tm62EntityMixin {
    @Unique
    private boolean ciricsbw$armed = false;
    @Unique
    private int ciricsbw$armingTicks = 0;

    @Inject(method = "tick", at = @At("HEAD"))
    private void ciricsbw$onTick(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // The helper receives the tick count by value, so the lambda is its only way to store an
        // updated count in this mine's field.
        ciricsbw$armed = AntiTankMineHelper.tickArming(self, ciricsbw$armed, ciricsbw$armingTicks,
                ticks -> this.ciricsbw$armingTicks = ticks);
    }

    @Inject(method = "touchEntity", at = @At("HEAD"), cancellable = true, remap = false)
    private void ciricsbw$preventPrematureTouch(CallbackInfo ci) {
        if (AntiTankMineHelper.isArmingDelayEnabled() && !this.ciricsbw$armed) {
            ci.cancel();
        }
    }

    @Inject(method = "triggerExplode", at = @At("HEAD"), cancellable = true, remap = false)
    private void ciricsbw$preventFusePrematureExplosion(CallbackInfo ci) {
        Tm62Entity self = (Tm62Entity) (Object) this;
        // A mine whose HEALTH has dropped to zero or below may still explode while unarmed, so
        // only the untouched-mine trigger is held back.
        if (AntiTankMineHelper.isArmingDelayEnabled() && !this.ciricsbw$armed
                && self.getEntityData().get(Tm62Entity.HEALTH) > 0) {
            ci.cancel();
        }
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void ciricsbw$saveArmingData(CompoundTag compound, CallbackInfo ci) {
        AntiTankMineHelper.saveArmingData(compound, this.ciricsbw$armed, this.ciricsbw$armingTicks);
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void ciricsbw$readArmingData(CompoundTag compound, CallbackInfo ci) {
        // Runs at TAIL, after the base read, so the stored arming values override the fresh
        // defaults.
        this.ciricsbw$armed = AntiTankMineHelper.readArmed(compound);
        this.ciricsbw$armingTicks = AntiTankMineHelper.readArmingTicks(compound);
    }
}
