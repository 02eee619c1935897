/*
 * Both injections run at the head of each supportEntities call. The first hands block breaking to
 * VehicleBlockDestructionHelper. The second applies vehicle-to-vehicle collisions on the server.
 * It gates on config, cooldown and speed, then gathers nearby vehicles. For each one it checks
 * relative speed and overlap. A hit deals mass-weighted damage both ways, marks both vehicles
 * crashed, plays a sound, pushes them apart and gives both a cooldown. At most one pair is handled
 * per call.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModDamageTypes;
import com.atsuishio.superbwarfare.init.ModSounds;

import fun.velrivio.ciricsbw.Config;
import fun.velrivio.ciricsbw.util.VehicleBlockDestructionHelper;

import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VehicleEntity.class)
public abstract class VehicleCollisionMixin {
    @Inject(method = "supportEntities", at = @At("HEAD"))
    private void ciricsbw$handleLightBlockDestruction(CallbackInfo ci) {
        VehicleEntity vehicle = (VehicleEntity) (Object) this;
        VehicleBlockDestructionHelper.handleBlockDestruction(vehicle);
    }

    @Inject(method = "supportEntities", at = @At("HEAD"))
    private void ciricsbw$handleVehicleCollisions(CallbackInfo ci) {
        VehicleEntity vehicle = (VehicleEntity) (Object) this;
        if (vehicle.level().isClientSide() || !vehicle.isAlive() || vehicle.isRemoved()) return;
        if (!Config.COMMON.enableVehicleCollisionDamage.get()) return;
        // Both vehicles get this cooldown after a hit, so neither one's own tick repeats the same
        // crash for eight calls.
        if (vehicle.getCollisionCoolDown() > 0) return;

        double minSpeed = Config.COMMON.vehicleCollisionMinSpeed.get();
        Vec3 vel = vehicle.getDeltaMovement();
        // Squared speeds avoid a square root. Comparing against a quarter of minSpeed squared
        // means the vehicle must move at least half of minSpeed. For example, with minSpeed 0.4
        // its own speed must be at least 0.2.
        if (vel.x * vel.x + vel.y * vel.y + vel.z * vel.z < minSpeed * minSpeed * 0.25) {
            return;
        }

        // The 0.75 margin catches vehicles about to touch. Vehicles without AABB collision use
        // their combined box instead.
        AABB searchBox = vehicle.getBoundingBox().inflate(0.75);
        if (!vehicle.enableAABB()) {
            searchBox = vehicle.getCombinedAABB().inflate(0.75);
        }

        List<VehicleEntity> nearbyVehicles = vehicle.level().getEntities(EntityTypeTest.forClass(VehicleEntity.class),
                searchBox,
                other -> other != vehicle && other.isAlive() && !other.isRemoved() && other.getVehicle() == null);

        if (nearbyVehicles.isEmpty()) return;

        Vec3 vVehicle = vehicle.getDeltaMovement();
        for (VehicleEntity other : nearbyVehicles) {
            Vec3 vOther = other.getDeltaMovement();
            Vec3 relVel = vVehicle.subtract(vOther);
            double relSpeed = relVel.length();
            if (relSpeed < minSpeed) continue;

            // Overlap counts now, or after both boxes move by one step of their current motion.
            // The OBB test below is tried only for vehicles that don't use AABB collision.
            boolean isColliding = vehicle.getBoundingBox().intersects(other.getBoundingBox())
                    || vehicle.getBoundingBox().move(vVehicle).intersects(other.getBoundingBox().move(vOther));
            if (!isColliding && !vehicle.enableAABB()) {
                isColliding = vehicle.isInObb(other, Vec3.ZERO) || vehicle.isInObb(other, vVehicle);
            }
            if (!isColliding) continue;

            // The 0.05 floor keeps the mass ratios finite for zero or negative masses.
            float vehicleMass = Math.max(vehicle.getMass(), 0.05f);
            float otherMass = Math.max(other.getMass(), 0.05f);
            // The heavier vehicle deals more. For masses 10 and 2, fOther = clamp(5) = 4 and fThis
            // = clamp(0.2) = 0.25.
            float fOther = (float) Mth.clamp((double) vehicleMass / otherMass, 0.25, 4.0);
            float fThis = (float) Mth.clamp((double) otherMass / vehicleMass, 0.25, 4.0);

            float damageMultiplier = Config.COMMON.vehicleCollisionDamageMultiplier.get().floatValue();
            // With relative speed 0.5 and multiplier 1, base damage is 50. That example gives the
            // other vehicle 200 damage and this one 12.5.
            float baseDamage = (float) (relSpeed * 100.0f) * damageMultiplier;
            float damageToOther = fOther * baseDamage;
            float damageToThis = fThis * baseDamage;

            boolean friendlyFire = Config.COMMON.vehicleCollisionFriendlyFire.get();
            // With friendly fire on, the vehicle itself is the attacker. Otherwise the first
            // passenger is credited, falling back to the vehicle when it is empty.
            Entity vehicleAttacker = friendlyFire ? vehicle :
                    (vehicle.getFirstPassenger() != null ? vehicle.getFirstPassenger() : vehicle);
            Entity otherAttacker = friendlyFire ? other :
                    (other.getFirstPassenger() != null ? other.getFirstPassenger() : other);

            DamageSource dmgSourceToOther = ModDamageTypes.causeVehicleStrikeDamage(
                    other.level().registryAccess(), vehicle, vehicleAttacker);
            DamageSource dmgSourceToThis = ModDamageTypes.causeVehicleStrikeDamage(
                    vehicle.level().registryAccess(), other, otherAttacker);

            other.hurt(dmgSourceToOther, damageToOther);
            vehicle.hurt(dmgSourceToThis, damageToThis);

            vehicle.setCrash(true);
            other.setCrash(true);
            vehicle.level().playSound(null, vehicle.getX(), vehicle.getY(), vehicle.getZ(),
                    ModSounds.VEHICLE_STRIKE.get(), vehicle.getSoundSource(), 1.0f, 1.0f);

            Vec3 normRelVel = relVel.normalize();
            // Push strength is 0.35 times the relative speed, capped at 0.60. A relative speed of
            // 0.5 gives 0.175. This vehicle is pushed against the relative motion and the other
            // along it, each scaled by its mass factor, with a small 0.05 lift.
            double pushStrength = Math.min(relSpeed * 0.35, 0.60);
            vehicle.pushNew(-fThis * normRelVel.x * pushStrength, 0.05, -fThis * normRelVel.z * pushStrength);
            other.pushNew(fOther * normRelVel.x * pushStrength, 0.05, fOther * normRelVel.z * pushStrength);

            vehicle.setCollisionCoolDown(8);
            other.setCollisionCoolDown(8);
            // Ends the loop after the first collision, so one call damages at most one other
            // vehicle.
            break;
        }
    }
}
