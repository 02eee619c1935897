/*
 * When disableTaczArmorIgnore is on, forces TACZ's armor-ignore value to zero at both points where
 * it is produced. initCache returns a fresh cache holding 0. eval overwrites the given cache with
 * 0 and skips the original calculation. With the option off, both methods run unchanged.
 */
package fun.velrivio.ciricsbw.mixin;

import com.tacz.guns.api.modifier.CacheValue;
import com.tacz.guns.resource.modifier.custom.ArmorIgnoreModifier;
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
 * Mixin for TACZ (Timeless and Classics Zero) compatibility.
 * Disables TACZ's armor ignore modifier when disableTaczArmorIgnore setting is enabled.
 */
@Mixin(ArmorIgnoreModifier.class)
public abstract class TaczArmorIgnoreModifierMixin {
    @Inject(method = "initCache(Lnet/minecraft/world/item/ItemStack;Lcom/tacz/guns/resource/pojo/data/gun/GunData;)Lcom/tacz/guns/api/modifier/CacheValue;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void ciricsbw$zeroInitCache(ItemStack gunItem, GunData gunData, CallbackInfoReturnable<CacheValue<Float>> cir) {
        if (Config.COMMON.disableTaczArmorIgnore.get()) {
            // Returning here skips the gun data entirely, so every weapon's cache starts at 0.
            cir.setReturnValue(new CacheValue<>(0.0F));
        }
    }

    @Inject(method = "eval(Ljava/util/List;Lcom/tacz/guns/api/modifier/CacheValue;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void ciricsbw$zeroEval(List<Modifier> modifiers, CacheValue<Float> cache, CallbackInfo ci) {
        if (Config.COMMON.disableTaczArmorIgnore.get()) {
            // Passed-in modifiers are ignored; zero is written even into a cache built while the
            // option was off.
            cache.setValue(0.0F);
            ci.cancel();
        }
    }
}
