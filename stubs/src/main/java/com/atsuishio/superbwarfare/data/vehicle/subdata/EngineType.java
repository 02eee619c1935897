// Stand-in for SuperbWarfare's EngineType.
package com.atsuishio.superbwarfare.data.vehicle.subdata;

public enum EngineType {
    WHEEL,
    TRACK,
    FIXED,
    HELICOPTER,
    AIRCRAFT,
    AIRSHIP,
    SHIP
}
