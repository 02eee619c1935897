// Stand-in for SuperbWarfare's GunItem: a gun that fires a bullet on right click.
package com.atsuishio.superbwarfare.item.gun;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.ShootParameters;
import com.atsuishio.superbwarfare.init.ModEntities;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class GunItem extends Item {
    public GunItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        GunData data = GunData.from(stack);
        if (!canShoot(data, player)) return InteractionResultHolder.fail(stack);
        shoot(data, player, data.data.velocity, hand == InteractionHand.MAIN_HAND, UUID.randomUUID());
        return InteractionResultHolder.consume(stack);
    }

    public boolean canShoot(GunData data, Entity shooter) {
        return shooter.isAlive() && !data.stack.isEmpty();
    }

    public void shoot(GunData data, Entity shooter, double speed, boolean isMainHand, UUID barrelId) {
        shoot(data, shooter, speed, isMainHand, barrelId, null);
    }

    public void shoot(GunData data, Entity shooter, double speed, boolean isMainHand, UUID barrelId, Vec3 targetPos) {
        shoot(new ShootParameters(shooter, data, speed, targetPos));
    }

    public void shoot(ShootParameters parameters) {
        Entity shooter = parameters.ammoSupplier;
        Projectile bullet = ModEntities.PROJECTILE.create(shooter.level());
        bullet.setOwner(shooter);
        bullet.setPos(shooter.getX(), shooter.getEyePosition().y, shooter.getZ());
        Vec3 direction = parameters.targetPos != null ? shooter.getEyePosition().vectorTo(parameters.targetPos).normalize() : shooter.getViewVector(1.0F);
        bullet.setDeltaMovement(direction.scale(parameters.velocity));
        shooter.level().addFreshEntity(bullet);
    }
}
