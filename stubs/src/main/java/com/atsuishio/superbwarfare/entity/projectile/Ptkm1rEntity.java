// Stand-in for SuperbWarfare's Ptkm1rEntity: a top-attack mine that searches for a vehicle nearby
// and strikes it.
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.tools.CustomExplosion;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Ptkm1rEntity extends Entity {
    public Ptkm1rEntity(EntityType<? extends Ptkm1rEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) findTarget();
    }

    public void findTarget() {
        List<VehicleEntity> targets = level().getEntitiesOfClass(VehicleEntity.class, getBoundingBox().inflate(20.0), VehicleEntity::isAlive);
        if (!targets.isEmpty()) {
            new CustomExplosion.Builder(this).position(targets.get(0).position()).radius(3.0F).damage(200.0F).explode();
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("Placed", true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
