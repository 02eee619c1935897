package fun.velrivio.ciricsbw.mixin;

import fun.velrivio.ciricsbw.Config;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin for SbwDroneConfig compatibility.
 * Allows disabling the FPV goggles requirement through Config.
 *
 * require = 0 ensures mod doesn't crash if SbwCompat doesn't exist.
 */
@Pseudo
@Mixin(targets = "nl.smartstreamlabs.sbwdroneconfig.SbwCompat", remap = false)
public abstract class SbwCompatDroneGogglesMixin {

    /**
     * require = 0 lets loading go on if the target method is absent. When goggles are not
     * required, true is returned without running the original check.
     */
    @Inject(method = "hasEquippedFpvGoggles", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void ciricsbw$bypassFpvGogglesRequirement(Player player, CallbackInfoReturnable<Boolean> cir) {
        if (!Config.COMMON.requireFpvGoggles.get()) {
            cir.setReturnValue(true);
        }
    }
}
