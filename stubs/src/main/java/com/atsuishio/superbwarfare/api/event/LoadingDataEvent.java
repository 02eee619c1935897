// Stand-in for SuperbWarfare's LoadingDataEvent: a data entry about to be stored; listeners may
// replace it or cancel the replacement.
package com.atsuishio.superbwarfare.api.event;

import com.atsuishio.superbwarfare.data.gun.DefaultGunData;
import com.atsuishio.superbwarfare.data.vehicle.DefaultVehicleData;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LoadingDataEvent<T> extends Event implements ICancellableEvent {
    private final String id;
    private final T data;

    protected LoadingDataEvent(String id, T data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public T getData() {
        return data;
    }

    public static class Gun extends LoadingDataEvent<DefaultGunData> {
        public Gun(String id, DefaultGunData data) {
            super(id, data);
        }
    }

    public static class Vehicle extends LoadingDataEvent<DefaultVehicleData> {
        public Vehicle(String id, DefaultVehicleData data) {
            super(id, data);
        }
    }
}
