// Stand-in for SuperbWarfare's VehicleData: a vehicle's definition from the current data map,
// computed once per vehicle and cached until updated or invalidated.
package com.atsuishio.superbwarfare.data.vehicle;

import com.atsuishio.superbwarfare.data.DataLoader;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import net.minecraft.core.registries.BuiltInRegistries;

public class VehicleData {
    public static final LoadingCache<VehicleEntity, VehicleData> dataCache = CacheBuilder.newBuilder().weakKeys().build(CacheLoader.from(VehicleData::new));
    private final VehicleEntity vehicle;
    private DefaultVehicleData computed;

    private VehicleData(VehicleEntity vehicle) {
        this.vehicle = vehicle;
    }

    public static VehicleData from(VehicleEntity vehicle) {
        return dataCache.getUnchecked(vehicle);
    }

    public DefaultVehicleData compute() {
        if (computed == null) computed = load();
        return computed;
    }

    /**
     * Recomputes the definition from the data map and applies it to the vehicle.
     */
    public void update() {
        computed = load();
        vehicle.applyData(computed);
    }

    private DefaultVehicleData load() {
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(vehicle.getType()).toString();
        Object data = DataLoader.INSTANCE.getLOADED_DATA().get("sbw/vehicles").getDataMap().get(id);
        return data instanceof DefaultVehicleData vehicleData ? vehicleData : new DefaultVehicleData();
    }
}
