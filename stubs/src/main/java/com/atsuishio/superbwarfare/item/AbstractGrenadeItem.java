// Stand-in for what SuperbWarfare's grenades share: held to wind up, thrown on release.
package com.atsuishio.superbwarfare.item;

import com.atsuishio.superbwarfare.init.ModEntities;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public abstract class AbstractGrenadeItem extends Item {
    protected AbstractGrenadeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        Projectile grenade = ModEntities.HAND_GRENADE.create(level);
        grenade.setOwner(entity);
        grenade.setPos(entity.getX(), entity.getEyePosition().y, entity.getZ());
        grenade.setDeltaMovement(entity.getViewVector(1.0F).scale(Math.min(1.5, (getUseDuration(stack, entity) - timeLeft) / 20.0)));
        level.addFreshEntity(grenade);
        stack.shrink(1);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }
}
