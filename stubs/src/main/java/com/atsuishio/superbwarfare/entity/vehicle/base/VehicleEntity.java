// Stand-in for SuperbWarfare's VehicleEntity: health and wreck state, seats and controllers,
// turret and weapon-station aiming, inventory, collision boxes and the vehicle's tick.
package com.atsuishio.superbwarfare.entity.vehicle.base;

import com.atsuishio.superbwarfare.capability.energy.SyncedEntityEnergyStorage;
import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.vehicle.DefaultVehicleData;
import com.atsuishio.superbwarfare.data.vehicle.VehicleData;
import com.atsuishio.superbwarfare.data.vehicle.subdata.DestroyInfo;
import com.atsuishio.superbwarfare.data.vehicle.subdata.VehicleType;
import com.atsuishio.superbwarfare.entity.vehicle.utils.VehicleDestroyUtils;
import com.atsuishio.superbwarfare.inventory.menu.AbstractVehicleContainerMenu;
import com.atsuishio.superbwarfare.tools.CustomExplosion;
import com.atsuishio.superbwarfare.tools.OBB;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.joml.Vector3d;

public class VehicleEntity extends Entity implements Container {
    private float health;
    private float maxHealth;
    private boolean wreck;
    private boolean crash;
    private boolean sympatheticDetonated;
    private int collisionCoolDown;
    protected float power;
    protected float roll;
    private double lastTickSpeed;
    private double lastTickVerticalSpeed;
    private final NonNullList<ItemStack> items;
    private Map<String, GunData> gunDataMap = new HashMap<>();
    private final SyncedEntityEnergyStorage energyStorage;
    private AABB aabbCache;
    private Entity lastAttacker;
    private CustomExplosion.Builder pendingExplosion;
    private int pendingExplosionTicks;
    /**
     * Turret and weapon-station angles, relative to the hull, in degrees.
     */
    public float turretYRot;
    public float turretXRot;
    public float gunYRot;
    public float gunXRot;

    public VehicleEntity(EntityType<? extends VehicleEntity> type, Level level) {
        super(type, level);
        DefaultVehicleData data = computed();
        maxHealth = data.getMaxHealth();
        health = maxHealth;
        items = NonNullList.withSize(data.getContainerSize(), ItemStack.EMPTY);
        energyStorage = new SyncedEntityEnergyStorage(data.getMaxEnergy());
    }

    public DefaultVehicleData computed() {
        return VehicleData.from(this).compute();
    }

    public void applyData(DefaultVehicleData data) {
        maxHealth = data.getMaxHealth();
        health = Math.min(health, maxHealth);
    }

    @Override
    public void tick() {
        super.tick();
        if (collisionCoolDown > 0) collisionCoolDown--;
        // The server aims the turret and the weapon station.
        if (!level().isClientSide()) {
            adjustTurretAngle();
            adjustWeaponControllerAngle();
        }
        supportEntities();
        move(MoverType.SELF, getDeltaMovement());
    }

    /**
     * A vehicle without health becomes a wreck and is destroyed; a queued explosion goes off when
     * its delay runs out.
     */
    @Override
    public void baseTick() {
        super.baseTick();
        lastTickSpeed = getDeltaMovement().length();
        lastTickVerticalSpeed = getDeltaMovement().y;
        if (health <= 0 && !wreck) {
            wreck = true;
            destroy();
        }
        if (pendingExplosion != null && --pendingExplosionTicks <= 0) {
            CustomExplosion.Builder explosion = pendingExplosion;
            pendingExplosion = null;
            explosion.explode();
        }
    }

    @Override
    public void move(MoverType type, Vec3 movement) {
        super.move(type, movement);
    }

    /**
     * Carries the entities standing on the vehicle along with it.
     */
    public void supportEntities() {
        AABB top = getBoundingBox();
        AABB standing = new AABB(top.minX, top.maxY, top.minZ, top.maxX, top.maxY + 0.5, top.maxZ);
        for (Entity entity : level().getEntities(this, standing, e -> e.getVehicle() == null && !(e instanceof VehicleEntity))) {
            Vec3 motion = getDeltaMovement();
            entity.setPos(entity.getX() + motion.x, entity.getY(), entity.getZ() + motion.z);
        }
    }

    /**
     * The turret follows where its gunner looks.
     */
    public void adjustTurretAngle() {
        Entity gunner = getNthEntity(getTurretControllerIndex());
        if (gunner == null) return;
        turretYRot = Mth.wrapDegrees(gunner.getYRot() - getYRot());
        turretXRot = gunner.getXRot();
    }

    public void adjustWeaponControllerAngle() {
        Entity gunner = getNthEntity(getPassengerWeaponStationControllerIndex());
        if (gunner == null) return;
        gunYRot = Mth.wrapDegrees(gunner.getYRot() - getYRot());
        gunXRot = gunner.getXRot();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved()) return false;
        lastAttacker = source.getEntity();
        onHurt(amount, source.getEntity(), true);
        return true;
    }

    public void onHurt(float amount, Entity attacker, boolean send) {
        setHealth(health - amount);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (player.isShiftKeyDown()) {
            openMenu(player);
            return InteractionResult.SUCCESS;
        }
        if (getPassengers().size() < computed().getSeats()) {
            player.startRiding(this);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    public void openMenu(Player player) {
        player.openMenu(new AbstractVehicleContainerMenu(player.getInventory(), this));
    }

    public void openCustomInventoryScreen(Player player) {
        player.openMenu(new AbstractVehicleContainerMenu(player.getInventory(), this));
    }

    /**
     * Drops the inventory before the vehicle leaves the level.
     */
    @Override
    public void remove(RemovalReason reason) {
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                this.spawnAtLocation(stack, 0.5F);
                items.set(i, ItemStack.EMPTY);
            }
        }
        super.remove(reason);
    }

    public void destroy() {
        VehicleDestroyUtils.destroy(this);
    }

    public void crashPassengers() {
        VehicleDestroyUtils.crashPassengers(this);
    }

    public void explodePassengers() {
        VehicleDestroyUtils.explodePassengers(this);
    }

    public void vehicleExplosion(DestroyInfo destroyInfo) {
        VehicleDestroyUtils.vehicleExplosion(this, destroyInfo);
    }

    /**
     * Queues an explosion that goes off after the given number of ticks.
     */
    public void queueExplosion(CustomExplosion.Builder explosion, int delay) {
        pendingExplosion = explosion;
        pendingExplosionTicks = delay;
    }

    public void generateWreckageLoot() {
        spawnAtLocation(new ItemStack(Items.IRON_INGOT, 2), 0.5F);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, maxHealth);
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public boolean isWreck() {
        return wreck;
    }

    public void setWreck(boolean wreck) {
        this.wreck = wreck;
    }

    public boolean getCrash() {
        return crash;
    }

    public void setCrash(boolean crash) {
        this.crash = crash;
    }

    public boolean getSympatheticDetonated() {
        return sympatheticDetonated;
    }

    public void setSympatheticDetonated(boolean sympatheticDetonated) {
        this.sympatheticDetonated = sympatheticDetonated;
    }

    public Entity getLastAttacker() {
        return lastAttacker;
    }

    public VehicleType getVehicleType() {
        return computed().getType();
    }

    public float getMass() {
        return computed().getMass();
    }

    public boolean hasWeapon() {
        return !computed().getWeapons().isEmpty();
    }

    public int getCollisionCoolDown() {
        return collisionCoolDown;
    }

    public void setCollisionCoolDown(int collisionCoolDown) {
        this.collisionCoolDown = collisionCoolDown;
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }

    public float getRoll() {
        return roll;
    }

    public void setZRot(float roll) {
        this.roll = roll;
    }

    public double getLastTickSpeed() {
        return lastTickSpeed;
    }

    public double getLastTickVerticalSpeed() {
        return lastTickVerticalSpeed;
    }

    public void pushNew(double x, double y, double z) {
        setDeltaMovement(getDeltaMovement().add(x, y, z));
    }

    /**
     * The partialTick argument is ignored, so the up vector comes only from the current yaw, pitch
     * and roll. The mod's vehicles interpolate these between the previous tick and the current
     * one.
     */
    public Vec3 getUpVec(float partialTick) {
        Vector3d up = new Matrix4d().rotateY(-Math.toRadians(getYRot())).rotateX(Math.toRadians(getXRot()))
                .rotateZ(Math.toRadians(roll)).transformDirection(new Vector3d(0, 1, 0));
        return new Vec3(up.x, up.y, up.z);
    }

    public SyncedEntityEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public Map<String, GunData> getGunDataMap() {
        if (gunDataMap.isEmpty()) {
            for (String weapon : computed().getWeapons()) {
                gunDataMap.put(weapon, GunData.from(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(weapon)))));
            }
        }
        return gunDataMap;
    }

    public void setGunDataMap(Map<String, GunData> gunDataMap) {
        this.gunDataMap = gunDataMap;
    }

    // Seats and controllers

    public int getSeatIndex(Entity entity) {
        return getPassengers().indexOf(entity);
    }

    public Entity getNthEntity(int i) {
        return i >= 0 && i < getPassengers().size() ? getPassengers().get(i) : null;
    }

    public int getTurretControllerIndex() {
        return computed().getTurretControllerIndex();
    }

    public int getPassengerWeaponStationControllerIndex() {
        return computed().getPassengerWeaponStationControllerIndex();
    }

    // Turret and weapon station

    private Matrix4d getVehicleTransform(float partialTick) {
        // partialTick is ignored here and in every other aiming method in this stub that takes it,
        // so they all use the current position and angles. The mod interpolates position and
        // rotation between the last tick and this one.
        return new Matrix4d().translate(getX(), getY(), getZ()).rotateY(-Math.toRadians(getYRot()));
    }

    public Matrix4d getTurretTransform(float partialTick) {
        return getVehicleTransform(partialTick).translate(0, 1.5, 0).rotateY(-Math.toRadians(turretYRot));
    }

    public Matrix4d getGunTransform(float partialTick) {
        return getVehicleTransform(partialTick).translate(0, 2.5, -1).rotateY(-Math.toRadians(gunYRot));
    }

    public Vec3 getBarrelPosition() {
        return new Vec3(0, 0.3, 2.0);
    }

    public Vec3 getPassengerWeaponStationBarrelPosition() {
        return new Vec3(0, 0.2, 1.0);
    }

    public Vec3 getBarrelVector(float partialTick) {
        return direction(getYRot() + turretYRot, turretXRot);
    }

    public Vec3 getPassengerWeaponStationVector(float partialTick) {
        return direction(getYRot() + gunYRot, gunXRot);
    }

    private static Vec3 direction(float yaw, float pitch) {
        double y = Math.toRadians(-yaw);
        double p = Math.toRadians(pitch);
        return new Vec3(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    private static Vec3 transformed(Matrix4d transform, Vec3 local) {
        Vector3d world = transform.transformPosition(new Vector3d(local.x, local.y, local.z));
        return new Vec3(world.x, world.y, world.z);
    }

    public Vec3 getShootPosForHud(Player player, float partialTick) {
        int seat = getSeatIndex(player);
        if (seat == getTurretControllerIndex()) return transformed(getTurretTransform(partialTick), getBarrelPosition());
        if (seat == getPassengerWeaponStationControllerIndex()) return transformed(getGunTransform(partialTick), getPassengerWeaponStationBarrelPosition());
        return null;
    }

    public Vec3 getShootDirectionForHud(Player player, float partialTick) {
        int seat = getSeatIndex(player);
        if (seat == getTurretControllerIndex()) return getBarrelVector(partialTick);
        if (seat == getPassengerWeaponStationControllerIndex()) return getPassengerWeaponStationVector(partialTick);
        return null;
    }

    // Collision boxes

    public List<OBB> getObbs() {
        return List.of();
    }

    public boolean enableAABB() {
        return computed().isEnableAABB();
    }

    public AABB getCombinedAABB() {
        if (aabbCache == null) {
            AABB combined = getBoundingBox();
            for (OBB obb : getObbs()) combined = combined.minmax(obb.bounds());
            aabbCache = combined;
        }
        return aabbCache;
    }

    public void invalidateAABBCache() {
        aabbCache = null;
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        aabbCache = null;
    }

    public boolean isInObb(Entity other, Vec3 offset) {
        AABB box = other.getBoundingBox();
        if (getObbs().isEmpty()) return getBoundingBox().move(offset).intersects(box);
        for (OBB obb : getObbs()) {
            if (obb.bounds().move(offset).intersects(box)) return true;
        }
        return false;
    }

    public boolean checkObbOnGroundCached() {
        return onGround() || !level().getBlockCollisions(getCombinedAABB().move(0, -0.05, 0)).isEmpty();
    }

    // Inventory

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    @Override
    public boolean canPlaceItem(int index, ItemStack stack) {
        return index >= 0 && index < items.size();
    }

    public boolean canTakeItem(int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * Puts as much of the stack as fits into the inventory; the stack shrinks by that much.
     */
    public void insertItem(ItemStack stack) {
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack inSlot = items.get(i);
            if (inSlot.isEmpty()) {
                items.set(i, stack.copy());
                stack.setCount(0);
            } else if (ItemStack.isSameItemSameComponents(inSlot, stack)) {
                int moved = Math.min(stack.getCount(), inSlot.getMaxStackSize() - inSlot.getCount());
                inSlot.grow(moved);
                stack.shrink(moved);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        tag.putBoolean("Wreck", wreck);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getFloat("Health");
        wreck = tag.getBoolean("Wreck");
    }
}
