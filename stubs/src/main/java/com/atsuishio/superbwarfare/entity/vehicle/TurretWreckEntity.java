// Stand-in for SuperbWarfare's TurretWreckEntity: the turret left over from a destroyed vehicle.
package com.atsuishio.superbwarfare.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class TurretWreckEntity extends Entity {
    public TurretWreckEntity(EntityType<? extends TurretWreckEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void baseTick() {
        super.baseTick();
    }

    public void generateWreckageLoot() {
        spawnAtLocation(new ItemStack(Items.IRON_INGOT), 0.5F);
    }
}
