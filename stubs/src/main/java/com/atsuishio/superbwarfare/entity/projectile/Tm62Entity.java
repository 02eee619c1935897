// Stand-in for SuperbWarfare's Tm62Entity: an anti-tank mine set off by a vehicle on top of it, and
// blown by its fuse once destroyed.
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.tools.CustomExplosion;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Tm62Entity extends Entity {
    public static final EntityDataAccessor<Float> HEALTH = new EntityDataAccessor<>("health");

    public Tm62Entity(EntityType<? extends Tm62Entity> type, Level level) {
        super(type, level);
        entityData.set(HEALTH, 10.0F);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (entityData.get(HEALTH) <= 0) {
            triggerExplode();
        } else {
            touchEntity();
        }
    }

    public void touchEntity() {
        if (!level().getEntities(this, getBoundingBox().inflate(0, 0.5, 0), e -> e instanceof VehicleEntity).isEmpty()) {
            triggerExplode();
        }
    }

    public void triggerExplode() {
        new CustomExplosion.Builder(this).radius(5.0F).damage(150.0F).explode();
        discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        entityData.set(HEALTH, entityData.get(HEALTH) - amount);
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", entityData.get(HEALTH));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        entityData.set(HEALTH, tag.getFloat("Health"));
    }
}
