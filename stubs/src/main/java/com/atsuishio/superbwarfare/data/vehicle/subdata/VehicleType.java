// Stand-in for SuperbWarfare's VehicleType.
package com.atsuishio.superbwarfare.data.vehicle.subdata;

public enum VehicleType {
    CAR,
    TANK,
    APC,
    AA,
    ARTILLERY,
    DEFENSE,
    HELICOPTER,
    AIRPLANE,
    DRONE,
    AIRSHIP,
    BOAT
}
