// Stand-in for SuperbWarfare's FastThrowableProjectile: a rocket or shell that explodes where it
// hits.
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.tools.CustomExplosion;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FastThrowableProjectile extends Projectile {
    private float explosionRadius = 4.0F;
    private float explosionDamage = 30.0F;

    public FastThrowableProjectile(EntityType<? extends FastThrowableProjectile> type, Level level) {
        super(type, level);
    }

    public float getExplosionRadius() {
        return explosionRadius;
    }

    public void setExplosion(float radius, float damage) {
        explosionRadius = radius;
        explosionDamage = damage;
    }

    public CustomExplosion.Builder buildExplosion(Vec3 pos) {
        return new CustomExplosion.Builder(this).attacker(getOwner()).radius(explosionRadius).damage(explosionDamage).position(pos);
    }

    @Override
    public void tick() {
        super.tick();
        if (horizontalCollision || verticalCollision) explode();
    }

    public void explode() {
        buildExplosion(position()).explode();
        discard();
    }
}
