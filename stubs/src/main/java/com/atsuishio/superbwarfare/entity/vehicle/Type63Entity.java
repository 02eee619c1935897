// Stand-in for SuperbWarfare's Type63Entity: the Type 63 rocket launcher.
package com.atsuishio.superbwarfare.entity.vehicle;

import com.atsuishio.superbwarfare.entity.vehicle.base.AbstractRocketLauncherEntity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Type63Entity extends AbstractRocketLauncherEntity {
    public Type63Entity(EntityType<? extends Type63Entity> type, Level level) {
        super(type, level);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return super.interact(player, hand);
    }
}
