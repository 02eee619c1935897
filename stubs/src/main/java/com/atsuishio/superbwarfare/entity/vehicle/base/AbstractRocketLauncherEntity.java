// Stand-in for what SuperbWarfare's rocket launcher vehicles share: barrels loaded by hand with
// medium rockets and emptied by clicking a barrel.
package com.atsuishio.superbwarfare.entity.vehicle.base;

import com.atsuishio.superbwarfare.item.projectile.MediumRocketItem;
import com.atsuishio.superbwarfare.tools.OBB;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractRocketLauncherEntity extends VehicleEntity {
    protected AbstractRocketLauncherEntity(EntityType<? extends AbstractRocketLauncherEntity> type, Level level) {
        super(type, level);
    }

    public List<OBB> getBarrelObbs() {
        List<OBB> barrels = new ArrayList<>();
        for (int i = 0; i < getContainerSize(); i++) {
            barrels.add(new OBB(position().add(-1.0 + i * 0.5, 1.5, 0), new Vec3(0.2, 0.2, 1.0)));
        }
        return barrels;
    }

    @Override
    public List<OBB> getObbs() {
        return getBarrelObbs();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.getItem() instanceof MediumRocketItem) {
            for (int i = 0; i < getContainerSize(); i++) {
                if (getItem(i).isEmpty() && canPlaceItem(i, stack)) {
                    setItem(i, stack.split(1));
                    return InteractionResult.SUCCESS;
                }
            }
            return InteractionResult.FAIL;
        }
        OBB looking = OBB.Companion.getLookingObb(player, player.entityInteractionRange());
        int barrel = getBarrelObbs().indexOf(looking);
        if (stack.isEmpty() && barrel >= 0 && !getItem(barrel).isEmpty() && canTakeItem(barrel)) {
            player.getInventory().add(removeItem(barrel, 1));
            return InteractionResult.SUCCESS;
        }
        return super.interact(player, hand);
    }
}
