/*
 * Adds an arming delay to the Ptkm1r mine. Each tick advances arming state held in two per-entity
 * fields through AntiTankMineHelper. findTarget is skipped while the delay is enabled and the mine
 * is unarmed. Both fields are saved to and read back from the entity's NBT.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.entity.projectile.Ptkm1rEntity;

import fun.velrivio.ciricsbw.util.AntiTankMineHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Ptkm1rEntity.class)
public abstract class Ptkm1rEntityMixin {

    @Unique
    private boolean ciricsbw$armed = false;
    @Unique
    private int ciricsbw$armingTicks = 0;

    @Inject(method = "tick", at = @At("HEAD"))
    private void ciricsbw$onTick(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // tickArming returns the new armed flag and reports the updated tick count through the
        // callback, which writes it back into ciricsbw$armingTicks.
        ciricsbw$armed = AntiTankMineHelper.tickArming(self, ciricsbw$armed, ciricsbw$armingTicks,
                ticks -> ciricsbw$armingTicks = ticks);
    }

    @Inject(method = "findTarget", at = @At("HEAD"), cancellable = true, remap = false)
    private void ciricsbw$preventPrematureFindTarget(CallbackInfo ci) {
        // With the delay disabled the mine searches for targets regardless of arming.
        if (AntiTankMineHelper.isArmingDelayEnabled() && !ciricsbw$armed) {
            ci.cancel();
        }
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void ciricsbw$saveArmingData(CompoundTag compound, CallbackInfo ci) {
        AntiTankMineHelper.saveArmingData(compound, ciricsbw$armed, ciricsbw$armingTicks);
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void ciricsbw$readArmingData(CompoundTag compound, CallbackInfo ci) {
        ciricsbw$armed = AntiTankMineHelper.readArmed(compound);
        ciricsbw$armingTicks = AntiTankMineHelper.readArmingTicks(compound);
    }
}
