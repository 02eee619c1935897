/*
 * When the vehicle-inventory lock is on, two interactions with a Type63Entity return PASS before
 * the original interact runs. One is using it while holding a MediumRocketItem. The other is an
 * empty-handed, non-sneaking click whose looked-at box is one of the vehicle's barrel boxes. Every
 * other interaction falls through to the original method.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.Type63Entity;
import com.atsuishio.superbwarfare.item.projectile.MediumRocketItem;
import com.atsuishio.superbwarfare.tools.OBB;

import fun.velrivio.ciricsbw.Config;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Type63Entity.class)
public abstract class Type63InteractLockMixin {
    @Inject(method = "interact", at = @At("HEAD"), cancellable = true)
    private void ciricsbw$preventType63RocketInteract(Player player, InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir) {
        if (!Config.COMMON.lockVehicleInventory.get()) return;
        ItemStack stack = player.getItemInHand(hand);
        if (stack.getItem() instanceof MediumRocketItem) {
            cir.setReturnValue(InteractionResult.PASS);
            return;
        }
        // Sneaking or holding any item skips the barrel check, so those clicks keep their original
        // handling.
        if (stack.isEmpty() && !player.isShiftKeyDown()) {
            Type63Entity self = (Type63Entity) (Object) this;
            OBB lookingObb = OBB.Companion.getLookingObb(player, player.entityInteractionRange());
            // A null looked-at box, or one not among the barrel boxes, leaves the original
            // interaction untouched.
            if (lookingObb != null && self.getBarrelObbs().contains(lookingObb)) {
                cir.setReturnValue(InteractionResult.PASS);
            }
        }
    }
}
