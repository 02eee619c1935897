// Stand-in for TaCZ's ArmorIgnoreModifier: the share of armor a bullet ignores, from the gun data and then the attachments.
package com.tacz.guns.resource.modifier.custom;

import com.tacz.guns.api.modifier.CacheValue;
import com.tacz.guns.resource.pojo.data.attachment.Modifier;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ArmorIgnoreModifier {
    public CacheValue<Float> initCache(ItemStack gunItem, GunData gunData) {
        return new CacheValue<>(gunData.armorIgnore());
    }

    public void eval(List<Modifier> modifiers, CacheValue<Float> cache) {
        float share = 1.0F;
        for (Modifier modifier : modifiers) share += modifier.percent();
        cache.setValue(cache.getValue() * share);
    }
}
