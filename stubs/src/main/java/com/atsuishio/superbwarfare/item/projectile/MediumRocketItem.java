// Stand-in for SuperbWarfare's MediumRocketItem: the rocket rocket-launcher vehicles are loaded with.
package com.atsuishio.superbwarfare.item.projectile;

import net.minecraft.world.item.Item;

public class MediumRocketItem extends Item {
    public MediumRocketItem(Properties properties) {
        super(properties);
    }
}
