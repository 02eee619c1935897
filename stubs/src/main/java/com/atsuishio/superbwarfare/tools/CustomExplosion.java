// Stand-in for SuperbWarfare's CustomExplosion: hurts every entity within its radius and, unless
// told to keep them, removes the breakable blocks there.
package com.atsuishio.superbwarfare.tools;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CustomExplosion {
    private final Builder builder;

    private CustomExplosion(Builder builder) {
        this.builder = builder;
    }

    public void explode() {
        Level level = builder.source.level();
        float r = builder.radius;
        Vec3 at = builder.position;
        for (Entity entity : level.getEntities(builder.source, AABB.ofSize(at, r * 2, r * 2, r * 2), e -> true)) {
            if (entity.position().distanceTo(at) <= r) {
                entity.hurt(new DamageSource("superbwarfare:custom_explosion", builder.source, builder.attacker), builder.damage);
            }
        }
        if (builder.keepBlock) return;
        for (int x = Mth.floor(at.x - r); x <= Mth.floor(at.x + r); x++) {
            for (int y = Mth.floor(at.y - r); y <= Mth.floor(at.y + r); y++) {
                for (int z = Mth.floor(at.z - r); z <= Mth.floor(at.z + r); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir() && state.getDestroySpeed(level, pos) >= 0 && pos.getCenter().distanceTo(at) <= r) {
                        level.destroyBlock(pos, false, builder.source);
                    }
                }
            }
        }
    }

    public static class Builder {
        private final Entity source;
        private Entity attacker;
        private float radius;
        private float damage;
        private boolean keepBlock;
        private Vec3 position;

        public Builder(Entity source) {
            this.source = source;
            this.position = source.position();
        }

        public Builder attacker(Entity attacker) {
            this.attacker = attacker;
            return this;
        }

        public Builder radius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder damage(float damage) {
            this.damage = damage;
            return this;
        }

        public Builder position(Vec3 position) {
            this.position = position;
            return this;
        }

        public Builder keepBlock() {
            this.keepBlock = true;
            return this;
        }

        public float getRadius() {
            return radius;
        }

        public void explode() {
            new CustomExplosion(this).explode();
        }
    }
}
