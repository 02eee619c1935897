// Stand-in for SuperbWarfare's EntityFindUtil: finds entities by their UUID string.
package com.atsuishio.superbwarfare.tools;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityFindUtil {
    public static final EntityFindUtil INSTANCE = new EntityFindUtil();

    private EntityFindUtil() {}

    public DroneEntity findDrone(Level level, String uuid) {
        return find(level, uuid) instanceof DroneEntity drone ? drone : null;
    }

    public Player findPlayer(Level level, String uuid) {
        return find(level, uuid) instanceof Player player ? player : null;
    }

    private Entity find(Level level, String uuid) {
        try {
            return level.getEntity(UUID.fromString(uuid));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
