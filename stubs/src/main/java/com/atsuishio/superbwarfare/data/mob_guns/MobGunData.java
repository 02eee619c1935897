// Stand-in for SuperbWarfare's MobGunData: its cache of mob gun definitions.
package com.atsuishio.superbwarfare.data.mob_guns;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

public class MobGunData {
    public static final Cache<String, Object> dataCache = CacheBuilder.newBuilder().build();
}
