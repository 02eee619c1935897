package fun.velrivio.ciricsbw.turret;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Единый менеджер стабилизации турели.
 * Хранит данные стабилизации по ключу оружия (см. key): турель и станция раздельно.
 */
public final class TurretStabilizationManager {
    
    /**
     * Данные стабилизации для одной турели
     */
    public static class StabilizationData {
        public boolean enabled;
        public Vec3 targetPos;
        /**
         * -1 means no entity is tracked and only targetPos is used.
         */
        public int targetEntityId = -1;
        
        public long lastSyncTick = 0;
        
        public StabilizationData(boolean enabled, Vec3 targetPos, int targetEntityId) {
            this.enabled = enabled;
            this.targetPos = targetPos;
            this.targetEntityId = targetEntityId;
        }
    }
    
    /**
     * Карта: ключ оружия (см. key) -> StabilizationData
     * Используем ConcurrentHashMap для потокобезопасности
     */
    private static final Map<Integer, StabilizationData> STABILIZED_VEHICLES = new ConcurrentHashMap<>();
    
    private TurretStabilizationManager() {
        // Предотвращаем создание экземпляра
    }
    
    /**
     * The key of the weapon a seat aims: the vehicle id for the turret, its bitwise complement for
     * the passenger weapon station, so the two gunners lock and aim apart.
     */
    public static int key(VehicleEntity vehicle, int seatIndex) {
        return seatIndex == vehicle.getTurretControllerIndex() ? vehicle.getId() : ~vehicle.getId();
    }

    /**
     * Устанавливает данные стабилизации для машины
     * @param key ключ оружия машины (см. key)
     * @param enabled true = стабилизация включена
     * @param targetPos Позиция цели
     * @param targetEntityId ID entity цели (если нужно слежение)
     */
    public static void setStabilized(int key, boolean enabled, Vec3 targetPos, int targetEntityId) {
        // Disabling stores enabled=false, so auto-lock stays off for the vehicle until clear().
        STABILIZED_VEHICLES.put(key, new StabilizationData(enabled, targetPos, targetEntityId));
    }
    
    /**
     * Проверяет включена ли стабилизация для машины
     */
    public static boolean isStabilized(int key) {
        StabilizationData data = STABILIZED_VEHICLES.get(key);
        return data != null && data.enabled;
    }
    
    /**
     * Получает данные стабилизации для машины
     */
    public static StabilizationData getData(int key) {
        // Returns the live shared object, so changes to its fields are seen by all callers.
        return STABILIZED_VEHICLES.get(key);
    }
    
    /**
     * Получает позицию цели для стабилизированной машины
     * Если цель - это живая entity, возвращает её текущую позицию, иначе фиксированную точку
     */
    public static Vec3 getTargetPos(VehicleEntity vehicle, int key) {
        // Returns null when the weapon has no entry or it is disabled, so callers must handle a
        // missing target.
        StabilizationData data = STABILIZED_VEHICLES.get(key);
        if (data == null || !data.enabled) {
            return null;
        }
        
        // Если есть ID entity цели, ищем её в мире
        if (data.targetEntityId != -1) {
            Entity entity = vehicle.level().getEntity(data.targetEntityId);
            if (entity != null && entity.isAlive()) {
                // Добавляем смещение к центру цели (0.5 * высота)
                return entity.position().add(0, entity.getBbHeight() * 0.5, 0);
            }
        }
        
        return data.targetPos;
    }
    
    /**
     * Обновляет позицию цели
     */
    public static void updateTargetPos(int key, Vec3 newPos) {
        StabilizationData data = STABILIZED_VEHICLES.get(key);
        // Does nothing for vehicles that are not stabilized, so this call cannot turn
        // stabilization on.
        if (data != null && data.enabled) {
            data.targetPos = newPos;
            // При обновлении позиции сбрасываем entity ID
            data.targetEntityId = -1;
        }
    }
    
    /**
     * Убирает машину из системы стабилизации
     */
    public static void clear(int key) {
        STABILIZED_VEHICLES.remove(key);
    }
}
