// Stand-in for SuperbWarfare's ShootParameters: everything one shot needs.
package com.atsuishio.superbwarfare.data.gun;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ShootParameters {
    public final Entity ammoSupplier;
    public final GunData data;
    public final double velocity;
    public final Vec3 targetPos;

    public ShootParameters(Entity ammoSupplier, GunData data, double velocity, Vec3 targetPos) {
        this.ammoSupplier = ammoSupplier;
        this.data = data;
        this.velocity = velocity;
        this.targetPos = targetPos;
    }
}
