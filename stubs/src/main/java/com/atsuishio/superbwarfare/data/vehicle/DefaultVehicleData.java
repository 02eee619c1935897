// Stand-in for SuperbWarfare's DefaultVehicleData: a vehicle's JSON definition.
package com.atsuishio.superbwarfare.data.vehicle;

import com.atsuishio.superbwarfare.data.IDBasedData;
import com.atsuishio.superbwarfare.data.vehicle.subdata.DestroyInfo;
import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType;
import com.atsuishio.superbwarfare.data.vehicle.subdata.VehicleType;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class DefaultVehicleData implements IDBasedData<DefaultVehicleData> {
    @SerializedName("Id")
    private String id = "";
    @SerializedName("Type")
    private VehicleType type = VehicleType.CAR;
    @SerializedName("EngineType")
    private EngineType engineType = EngineType.WHEEL;
    @SerializedName("MaxHealth")
    private float maxHealth = 50.0F;
    @SerializedName("MaxEnergy")
    private int maxEnergy = 0;
    @SerializedName("Mass")
    private float mass = 1.0F;
    @SerializedName("ContainerIcon")
    private String containerIcon;
    @SerializedName("ContainerSize")
    private int containerSize = 0;
    @SerializedName("Seats")
    private int seats = 1;
    @SerializedName("TurretControllerIndex")
    private int turretControllerIndex = -1;
    @SerializedName("PassengerWeaponStationControllerIndex")
    private int passengerWeaponStationControllerIndex = -1;
    @SerializedName("Weapons")
    private List<String> weapons = List.of();
    @SerializedName("EnableAABB")
    private boolean enableAABB = true;
    @SerializedName("DestroyInfo")
    private DestroyInfo destroyInfo = new DestroyInfo();

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public VehicleType getType() {
        return type;
    }

    public EngineType getEngineType() {
        return engineType;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public int getMaxEnergy() {
        return maxEnergy;
    }

    public float getMass() {
        return mass;
    }

    public ResourceLocation getContainerIcon() {
        return containerIcon == null ? null : ResourceLocation.tryParse(containerIcon);
    }

    public int getContainerSize() {
        return containerSize;
    }

    public int getSeats() {
        return seats;
    }

    public int getTurretControllerIndex() {
        return turretControllerIndex;
    }

    public int getPassengerWeaponStationControllerIndex() {
        return passengerWeaponStationControllerIndex;
    }

    public List<String> getWeapons() {
        return weapons;
    }

    public boolean isEnableAABB() {
        return enableAABB;
    }

    public DestroyInfo getDestroyInfo() {
        return destroyInfo;
    }
}
