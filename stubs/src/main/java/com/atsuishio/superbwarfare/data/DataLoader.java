// Stand-in for SuperbWarfare's DataLoader: the data categories, each a map from id to its parsed
// JSON, decoded by Gson or, for Kotlin-serialized categories, by kotlinx.serialization.
package com.atsuishio.superbwarfare.data;

import com.atsuishio.superbwarfare.data.gun.DefaultGunData;
import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.mob_guns.MobGunData;
import com.atsuishio.superbwarfare.data.vehicle.DefaultVehicleData;
import com.atsuishio.superbwarfare.data.vehicle.VehicleData;
import com.atsuishio.superbwarfare.data.vehicle_skin.VehicleSkin;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Consumer;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.json.Json;

public final class DataLoader {
    public static final Gson GSON = new Gson();
    public static final DataLoader INSTANCE = new DataLoader();

    private final Map<String, GeneralData<?>> loadedData = new LinkedHashMap<>();

    private DataLoader() {
        loadedData.put("sbw/vehicles", new GeneralData<>(DefaultVehicleData.class, false, true, map -> VehicleData.dataCache.invalidateAll(), new HashMap<>()));
        loadedData.put("sbw/guns", new GeneralData<>(DefaultGunData.class, false, true, map -> GunData.DATA_CACHE.invalidateAll(), new HashMap<>()));
        loadedData.put("sbw/drone_attachments", new GeneralData<>(JsonObject.class, false, true, null, CustomData.DRONE_ATTACHMENT));
        loadedData.put("sbw/mob_guns", new GeneralData<>(JsonObject.class, false, false, map -> MobGunData.dataCache.invalidateAll(), new HashMap<>()));
        loadedData.put("sbw/launchable", new GeneralData<>(kotlinx.serialization.json.JsonObject.class, true, true, null, new HashMap<>()));
        loadedData.put("sbw/vehicle_skins", new GeneralData<>(JsonObject.class, false, true, map -> VehicleSkin.DATA_CACHE.invalidateAll(), new HashMap<>()));
    }

    public Map<String, GeneralData<?>> getLOADED_DATA() {
        return loadedData;
    }

    public Json getJSON() {
        return Json.Default;
    }

    public static class GeneralData<T> {
        private final Type type;
        private final boolean ktData;
        private final boolean synced;
        private final Consumer<HashMap<String, Object>> onReload;
        private final HashMap<String, Object> dataMap;

        public GeneralData(Type type, boolean ktData, boolean synced, Consumer<HashMap<String, Object>> onReload, HashMap<String, Object> dataMap) {
            this.type = type;
            this.ktData = ktData;
            this.synced = synced;
            this.onReload = onReload;
            this.dataMap = dataMap;
        }

        public Type getType() {
            return type;
        }

        public boolean isKtData() {
            return ktData;
        }

        public boolean getSynced() {
            return synced;
        }

        public Consumer<HashMap<String, Object>> getOnReload() {
            return onReload;
        }

        public HashMap<String, Object> getDataMap() {
            return dataMap;
        }

        @SuppressWarnings("unchecked")
        public Object parse(String json) {
            if (!ktData) return GSON.fromJson(json, type);
            KSerializer<Object> serializer = SerializersKt.serializer(Json.Default.getSerializersModule(), type);
            return Json.Default.decodeFromString(serializer, json);
        }

        /**
         * The whole category as one JSON object from id to entry.
         */
        public String serializeToString() {
            if (!ktData) return GSON.toJson(dataMap);
            StringJoiner joiner = new StringJoiner(",", "{", "}");
            dataMap.forEach((id, value) -> joiner.add(GSON.toJson(id) + ":" + value));
            return joiner.toString();
        }
    }
}
