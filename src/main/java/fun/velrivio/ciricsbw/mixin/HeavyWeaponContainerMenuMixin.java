/*
 * Enforces a configured cap on heavy weapons by running before every container click and
 * cancelling clicks that would take one from another container or put a carried one into the
 * player's own inventory. Each branch first matches a click type and checks slotId against slots.
 * It then asks HeavyWeaponLimiter whether the relevant stack is a heavy weapon and compares its
 * count with maxHeavyWeapons. A refused click is cancelled and sendAllDataToRemote resyncs the
 * menu; every branch except PICKUP_ALL also sends a debounced chat message.
 */
package fun.velrivio.ciricsbw.mixin;

import fun.velrivio.ciricsbw.Config;
import fun.velrivio.ciricsbw.util.HeavyWeaponLimiter;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to prevent carrying too many heavy weapons via container menus.
 *
 * This mixin intercepts item interactions in container menus
 * and prevents players from carrying more than the configured number of heavy weapons.
 */
@Mixin(AbstractContainerMenu.class)
public abstract class HeavyWeaponContainerMenuMixin {
    /**
     * Shadowed slot list indexed by slotId, so each slot-based branch first checks 0 <= slotId <
     * slots.size() to skip negative or out-of-range ids.
     */
    @Shadow
    @Final
    public NonNullList<Slot> slots;

    /**
     * Called after cancelling so the client's predicted move is overwritten with the server's
     * unchanged menu.
     */
    @Shadow
    public abstract void sendAllDataToRemote();

    @Shadow
    public abstract ItemStack getCarried();

    /**
     * Intercepts clicks in containers to prevent picking up too many heavy weapons.
     */
    @Inject(
            method = "clicked",
            at = @At("HEAD"),
            cancellable = true
    )
    private void ciricsbw$preventExcessHeavyWeaponMenuInteractions(
            int slotId,
            int button,
            ClickType clickType,
            Player player,
            CallbackInfo ci
    ) {
        if (!Config.COMMON.limitHeavyWeapons.get()) {
            return;
        }

        if (player.isCreative() && !Config.COMMON.restrictCreativeHeavyWeapons.get()) {
            return;
        }

        // Every branch refuses once the count is already >= maxAllowed, so with 1 allowed and one
        // held a second is blocked, and 0 blocks all.
        int maxAllowed = Config.COMMON.maxHeavyWeapons.get();

        // Shift-click is checked only when the source slot belongs to a container other than the
        // player's inventory, so shift-moves out of the inventory stay allowed.
        if (clickType == ClickType.QUICK_MOVE && slotId >= 0 && slotId < slots.size()) {
            Slot sourceSlot = slots.get(slotId);
            ItemStack sourceStack = sourceSlot.getItem();

            if (sourceSlot.container != player.getInventory() && HeavyWeaponLimiter.isHeavyWeapon(sourceStack)) {
                if (HeavyWeaponLimiter.countHeavyWeapons(player, true) >= maxAllowed) {
                    ci.cancel();
                    sendAllDataToRemote();
                    HeavyWeaponLimiter.sendDebouncedMessage(player,
                            "§cВы не можете взять более одного тяжёлого оружия!");
                    return;
                }
            }
        }

        // Hotbar-key swaps test the clicked slot the same way as a shift-click source.
        if (clickType == ClickType.SWAP && slotId >= 0 && slotId < slots.size()) {
            Slot targetSlot = slots.get(slotId);
            ItemStack targetStack = targetSlot.getItem();

            if (targetSlot.container != player.getInventory() && HeavyWeaponLimiter.isHeavyWeapon(targetStack)) {
                if (HeavyWeaponLimiter.countHeavyWeapons(player, true) >= maxAllowed) {
                    ci.cancel();
                    sendAllDataToRemote();
                    HeavyWeaponLimiter.sendDebouncedMessage(player,
                            "§cВы не можете взять более одного тяжёлого оружия!");
                    return;
                }
            }
        }

        if (clickType == ClickType.PICKUP && slotId >= 0 && slotId < slots.size()) {
            Slot targetSlot = slots.get(slotId);
            ItemStack carried = getCarried();

            // Dropping the cursor's heavy weapon into the player's own inventory uses the count
            // taken with false, unlike the true count used for taking from other containers.
            if (targetSlot.container == player.getInventory() && HeavyWeaponLimiter.isHeavyWeapon(carried)) {
                int inInventory = HeavyWeaponLimiter.countHeavyWeapons(player, false);
                if (inInventory >= maxAllowed) {
                    ci.cancel();
                    sendAllDataToRemote();
                    HeavyWeaponLimiter.sendDebouncedMessage(player,
                            "§cВы не можете нести более одного тяжёлого оружия!");
                    return;
                }
            }

            // Lifting a heavy weapon out of a foreign container onto the cursor is checked like a
            // shift-click.
            ItemStack targetStack = targetSlot.getItem();
            if (targetSlot.container != player.getInventory() && HeavyWeaponLimiter.isHeavyWeapon(targetStack)) {
                if (HeavyWeaponLimiter.countHeavyWeapons(player, true) >= maxAllowed) {

                    ci.cancel();
                    sendAllDataToRemote();
                    HeavyWeaponLimiter.sendDebouncedMessage(player,
                            "§cВы не можете взять более одного тяжёлого оружия!");
                    return;
                }
            }
        }

        // Double-click collect uses no slot index and is judged only by the cursor stack; its
        // refusal sends no message.
        if (clickType == ClickType.PICKUP_ALL) {
            ItemStack carried = getCarried();
            if (HeavyWeaponLimiter.isHeavyWeapon(carried)) {
                int inInventory = HeavyWeaponLimiter.countHeavyWeapons(player, false);
                if (inInventory >= maxAllowed) {
                    ci.cancel();
                    sendAllDataToRemote();
                    return;
                }
            }
        }
    }
}
