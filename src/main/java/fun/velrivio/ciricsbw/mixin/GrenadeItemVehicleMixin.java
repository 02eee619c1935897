/*
 * Stops players from throwing the hand, RGO and M18 smoke grenades while they ride any entity,
 * when the preventVehiclePassengerGrenades option is on. Both the start of use and the release are
 * blocked.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.item.HandGrenade;
import com.atsuishio.superbwarfare.item.RgoGrenade;
import com.atsuishio.superbwarfare.item.projectile.M18SmokeGrenadeItem;

import fun.velrivio.ciricsbw.Config;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({
        HandGrenade.class,
        RgoGrenade.class,
        M18SmokeGrenadeItem.class
})
public abstract class GrenadeItemVehicleMixin {

    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void ciricsbw$preventGrenadeUseInVehicle(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResultHolder<ItemStack>> cir) {
        if (Config.COMMON.preventVehiclePassengerGrenades.get()) {
            if (player.getVehicle() != null) {
                // Failing with the held stack at HEAD skips the item's own use handling and leaves
                // the stack as it is.
                cir.setReturnValue(InteractionResultHolder.fail(player.getItemInHand(hand)));
            }
        }
    }

    @Inject(method = "releaseUsing", at = @At("HEAD"), cancellable = true)
    private void ciricsbw$preventGrenadeReleaseInVehicle(ItemStack stack, Level level, LivingEntity entity, int timeLeft, CallbackInfo ci) {
        // Only players are checked; other living entities release the grenade normally.
        if (!(entity instanceof Player player)) {
            return;
        }

        // Checking the release as well covers a use that began before the player mounted.
        if (player.getVehicle() != null && Config.COMMON.preventVehiclePassengerGrenades.get()) {
            ci.cancel();
        }
    }
}
