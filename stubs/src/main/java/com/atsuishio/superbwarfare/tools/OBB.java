// Stand-in for SuperbWarfare's OBB: a collision box of a vehicle part, here kept axis-aligned,
// and the lookup of the part a player is looking at.
package com.atsuishio.superbwarfare.tools;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record OBB(Vec3 center, Vec3 extents) {
    public static final Companion Companion = new Companion();

    public AABB bounds() {
        return new AABB(center.subtract(extents), center.add(extents));
    }

    public static final class Companion {
        private Companion() {}

        /**
         * The nearest vehicle part the player's look ray hits within range, or null.
         */
        public OBB getLookingObb(Player player, double range) {
            Vec3 from = player.getEyePosition();
            Vec3 to = from.add(player.getViewVector(1.0F).scale(range));
            OBB nearest = null;
            double best = Double.MAX_VALUE;
            for (Entity entity : player.level().getEntities(player, new AABB(from, to).inflate(range), e -> e instanceof VehicleEntity)) {
                for (OBB obb : ((VehicleEntity) entity).getObbs()) {
                    Optional<Vec3> hit = obb.bounds().clip(from, to);
                    if (hit.isPresent() && hit.get().distanceToSqr(from) < best) {
                        best = hit.get().distanceToSqr(from);
                        nearest = obb;
                    }
                }
            }
            return nearest;
        }
    }
}
