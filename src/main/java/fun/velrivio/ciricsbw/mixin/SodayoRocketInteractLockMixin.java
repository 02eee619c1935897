/*
 * Cancels the launcher's interact with a PASS result, while lockVehicleInventory is on, in two
 * cases. One is a medium rocket item in the used hand. The other is an empty hand aimed at one of
 * the barrel OBBs the entity reports. Any other interaction falls through to the original method.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.SodayoPickUpRocketEntity;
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

@Mixin(SodayoPickUpRocketEntity.class)
public abstract class SodayoRocketInteractLockMixin {

    /**
     * При включённом lockVehicleInventory блокирует взаимодействие с ракетой в руке,
     * а также взаимодействие пустой рукой со стволами пусковой установки.
     */
    @Inject(method = "interact", at = @At("HEAD"), cancellable = true)
    private void ciricsbw$preventSodayoRocketInteract(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        if (!Config.COMMON.lockVehicleInventory.get()) {
            return;
        }
        ItemStack stack = player.getItemInHand(hand);
        // Returning PASS ends interact at once, so the launcher's own handling of the held item
        // never runs.
        if (stack.getItem() instanceof MediumRocketItem) {
            cir.setReturnValue(InteractionResult.PASS);
            return;
        }
        if (stack.isEmpty()) {
            SodayoPickUpRocketEntity self = (SodayoPickUpRocketEntity) (Object) this;
            // Finds the oriented box the player looks at within interaction reach; when null or
            // not a barrel, the original interact runs.
            OBB lookingObb = OBB.Companion.getLookingObb(player, player.entityInteractionRange());

            if (lookingObb != null && self.getBarrelObbs().contains(lookingObb)) {
                cir.setReturnValue(InteractionResult.PASS);
            }
        }
    }
}
