/*
 * Replaces TACZ's headshot multiplier with taczHeadshotMultiplier whenever that setting is zero or
 * more, both when the cache is first built and on each evaluation. A negative setting leaves
 * TACZ's own calculation in place.
 */
package fun.velrivio.ciricsbw.mixin;

import com.tacz.guns.api.modifier.CacheValue;
import com.tacz.guns.resource.modifier.custom.HeadShotModifier;
import com.tacz.guns.resource.pojo.data.attachment.Modifier;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import fun.velrivio.ciricsbw.Config;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin for TACZ headshot modifier compatibility.
 * Overrides TACZ headshot multiplier when taczHeadshotMultiplier is set (>= 0).
 */
@Mixin(HeadShotModifier.class)
public abstract class TaczHeadShotModifierMixin {

    @Inject(method = "initCache(Lnet/minecraft/world/item/ItemStack;Lcom/tacz/guns/resource/pojo/data/gun/GunData;)Lcom/tacz/guns/api/modifier/CacheValue;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void ciricsbw$overrideInitCache(ItemStack gunItem, GunData gunData, CallbackInfoReturnable<CacheValue<Float>> cir) {
        // Read on every call, so a changed setting applies the next time the cache is built or
        // evaluated.
        double mult = Config.COMMON.taczHeadshotMultiplier.get();
        // Negative values switch the override off; 0 is a real override giving a multiplier of 0.
        if (mult >= 0.0) {
            cir.setReturnValue(new CacheValue<>((float) mult));
        }
    }

    @Inject(method = "eval(Ljava/util/List;Lcom/tacz/guns/api/modifier/CacheValue;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void ciricsbw$overrideEval(List<Modifier> modifiers, CacheValue<Float> cache, CallbackInfo ci) {
        double mult = Config.COMMON.taczHeadshotMultiplier.get();
        if (mult >= 0.0) {
            // The double setting is narrowed to float, e.g. 2.5 stays 2.5, and the passed-in
            // modifiers are not applied on top of it.
            cache.setValue((float) mult);
            ci.cancel();
        }
    }
}
