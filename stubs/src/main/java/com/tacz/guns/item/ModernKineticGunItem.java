// Stand-in for TaCZ's gun item: its gun id lives in the stack's data; shooting and melee post
// TaCZ's events and stop when one is canceled.
package com.tacz.guns.item;

import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.event.common.GunMeleeEvent;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.api.item.IGun;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.LogicalSide;
import net.neoforged.neoforge.common.NeoForge;

public class ModernKineticGunItem extends Item implements IGun {
    public ModernKineticGunItem(Properties properties) {
        super(properties);
    }

    public static ItemStack create(Item item, String gunId) {
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = new CompoundTag();
        tag.putString("GunId", gunId);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    @Override
    public ResourceLocation getGunId(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : ResourceLocation.tryParse(data.copyTag().getString("GunId"));
    }

    /**
     * True when a bullet left the barrel.
     */
    public boolean shoot(LivingEntity shooter, ItemStack gun, LogicalSide side) {
        // Unlike TaCZ, which checks ammo, cooldown and more before shooting and reports a result
        // enum, this stub only posts the events.
        if (NeoForge.EVENT_BUS.post(new GunShootEvent(shooter, gun, side)).isCanceled()) return false;
        return !NeoForge.EVENT_BUS.post(new GunFireEvent(shooter, gun, side)).isCanceled();
    }

    public boolean melee(LivingEntity shooter, ItemStack gun, Entity target) {
        if (NeoForge.EVENT_BUS.post(new GunMeleeEvent(shooter, gun, LogicalSide.SERVER)).isCanceled()) return false;
        // Damage is a fixed 4 for every gun, unlike TaCZ, which takes it from the gun's melee
        // data.
        return target.hurt(new DamageSource("tacz:melee", shooter, shooter), 4.0F);
    }
}
