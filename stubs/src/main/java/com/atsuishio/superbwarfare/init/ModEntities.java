// Stand-in for SuperbWarfare's entity types.
package com.atsuishio.superbwarfare.init;

import com.atsuishio.superbwarfare.entity.projectile.C4Entity;
import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile;
import com.atsuishio.superbwarfare.entity.projectile.Ptkm1rEntity;
import com.atsuishio.superbwarfare.entity.projectile.Tm62Entity;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.SodayoPickUpRocketEntity;
import com.atsuishio.superbwarfare.entity.vehicle.TurretWreckEntity;
import com.atsuishio.superbwarfare.entity.vehicle.Type63Entity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;

public final class ModEntities {
    public static final EntityType<VehicleEntity> T_90A = EntityType.register("superbwarfare:t_90a", VehicleEntity::new, 3.5F, 2.5F);
    public static final EntityType<VehicleEntity> BMP_2 = EntityType.register("superbwarfare:bmp_2", VehicleEntity::new, 3.0F, 2.2F);
    public static final EntityType<VehicleEntity> TRUCK = EntityType.register("superbwarfare:truck", VehicleEntity::new, 2.8F, 2.5F);
    public static final EntityType<VehicleEntity> AH_6 = EntityType.register("superbwarfare:ah_6", VehicleEntity::new, 2.5F, 2.0F);
    public static final EntityType<VehicleEntity> TOM_6 = EntityType.register("superbwarfare:tom_6", VehicleEntity::new, 2.0F, 1.5F);
    public static final EntityType<Type63Entity> TYPE_63 = EntityType.register("superbwarfare:type_63", Type63Entity::new, 1.5F, 1.2F);
    public static final EntityType<SodayoPickUpRocketEntity> SODAYO_PICK_UP_ROCKET = EntityType.register("superbwarfare:sodayo_pick_up_rocket", SodayoPickUpRocketEntity::new, 2.8F, 2.5F);
    public static final EntityType<DroneEntity> DRONE = EntityType.register("superbwarfare:drone", DroneEntity::new, 0.6F, 0.2F);
    public static final EntityType<TurretWreckEntity> TURRET_WRECK = EntityType.register("superbwarfare:turret_wreck", TurretWreckEntity::new, 2.0F, 1.0F);
    public static final EntityType<Tm62Entity> TM_62 = EntityType.register("superbwarfare:tm_62", Tm62Entity::new, 0.75F, 0.2F);
    public static final EntityType<Ptkm1rEntity> PTKM_1R = EntityType.register("superbwarfare:ptkm_1r", Ptkm1rEntity::new, 0.5F, 0.5F);
    public static final EntityType<C4Entity> C4 = EntityType.register("superbwarfare:c4", C4Entity::new, 0.5F, 0.2F);
    public static final EntityType<FastThrowableProjectile> RPG_ROCKET_STANDARD = EntityType.register("superbwarfare:rpg_rocket_standard", FastThrowableProjectile::new, 0.5F, 0.5F);
    public static final EntityType<FastThrowableProjectile> RPG_ROCKET_TBG = EntityType.register("superbwarfare:rpg_rocket_tbg", FastThrowableProjectile::new, 0.5F, 0.5F);
    public static final EntityType<FastThrowableProjectile> MORTAR_SHELL = EntityType.register("superbwarfare:mortar_shell", FastThrowableProjectile::new, 0.5F, 0.5F);
    public static final EntityType<Projectile> PROJECTILE = EntityType.register("superbwarfare:projectile", Projectile::new, 0.1F, 0.1F);
    public static final EntityType<Projectile> HAND_GRENADE = EntityType.register("superbwarfare:hand_grenade", Projectile::new, 0.25F, 0.25F);
    public static final EntityType<Projectile> DECOY = EntityType.register("superbwarfare:flare_decoy", Projectile::new, 0.5F, 0.5F, ModTags.EntityTypes.DECOY);

    private ModEntities() {}
}
