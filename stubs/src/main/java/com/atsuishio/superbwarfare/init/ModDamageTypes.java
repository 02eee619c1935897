// Stand-in for SuperbWarfare's damage types.
package com.atsuishio.superbwarfare.init;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class ModDamageTypes {
    private ModDamageTypes() {}

    public static DamageSource causeVehicleStrikeDamage(RegistryAccess registryAccess, Entity directEntity, Entity attacker) {
        // registryAccess is ignored in this stub; the mod looks the damage type up through it.
        return new DamageSource("superbwarfare:vehicle_strike", directEntity, attacker);
    }
}
