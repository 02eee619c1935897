// Stand-in for Minecraft's ThrowablePotionItem: splash and lingering potions, thrown at once.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class ThrowablePotionItem extends PotionItem {
    public static final EntityType<Projectile> POTION = EntityType.register("minecraft:potion", Projectile::new, 0.25F, 0.25F);

    public ThrowablePotionItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Projectile potion = POTION.create(level);
        potion.setOwner(player);
        potion.setPos(player.getX(), player.getEyePosition().y, player.getZ());
        potion.setDeltaMovement(player.getViewVector(1.0F).scale(0.5));
        level.addFreshEntity(potion);
        // Shrinks even for a creative player, unlike the game, which keeps the stack then.
        stack.shrink(1);
        return InteractionResultHolder.success(stack);
    }
}
