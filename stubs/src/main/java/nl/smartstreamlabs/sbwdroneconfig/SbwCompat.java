// Stand-in for SbwDroneConfig's SbwCompat: whether a player wears FPV goggles on the head.
package nl.smartstreamlabs.sbwdroneconfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;

public final class SbwCompat {
    private SbwCompat() {}

    public static boolean hasEquippedFpvGoggles(Player player) {
        return BuiltInRegistries.ITEM.getKey(player.getInventory().armor.get(3).getItem()).getPath().contains("fpv_goggles");
    }
}
