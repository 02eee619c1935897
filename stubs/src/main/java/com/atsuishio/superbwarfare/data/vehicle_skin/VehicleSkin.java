// Stand-in for SuperbWarfare's VehicleSkin: its cache of skin definitions.
package com.atsuishio.superbwarfare.data.vehicle_skin;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

public class VehicleSkin {
    public static final Cache<String, Object> DATA_CACHE = CacheBuilder.newBuilder().build();
}
