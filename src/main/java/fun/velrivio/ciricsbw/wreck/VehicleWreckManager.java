package fun.velrivio.ciricsbw.wreck;

import com.atsuishio.superbwarfare.entity.vehicle.TurretWreckEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import fun.velrivio.ciricsbw.Config;
import fun.velrivio.ciricsbw.ciricsbw;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Manager for vehicle wrecks.
 * Handles tracking active wrecks, chunk forcing to prevent unloading before despawn time,
 * and configurable despawn timers.
 */
public class VehicleWreckManager {
    // Custom chunk ticket type to force chunks loaded; it has no timeout, so it holds until removed
    public static final TicketType<UUID> WRECK_TICKET = TicketType.create("ciricsbw_wreck", UUID::compareTo);
    // Loads an expired wreck's chunk for 140 ticks, so the wreck loads and is despawned as it joins
    public static final TicketType<UUID> WRECK_CLEANUP_TICKET = TicketType.create("ciricsbw_wreck_cleanup", UUID::compareTo, 140);

    // Key for saving spawn time in entity persistent NBT data
    public static final String TAG_WRECK_TIME = "ciricsbw_wreck_time";

    /**
     * Data record holding wreck active state.
     */
    public static class WreckRecord {
        public final UUID uuid;
        public final ResourceKey<Level> dimension;
        public final ChunkPos chunkPos;
        /**
         * spawnMillis comes from persistent data; expireMillis is spawnMillis plus the configured
         * duration.
         */
        public final long spawnMillis;
        public final long expireMillis;

        public WreckRecord(UUID uuid, ResourceKey<Level> dimension, ChunkPos chunkPos, long spawnMillis, long expireMillis) {
            this.uuid = uuid;
            this.dimension = dimension;
            this.chunkPos = chunkPos;
            this.spawnMillis = spawnMillis;
            this.expireMillis = expireMillis;
        }
    }

    // Actively loaded wreck registry: UUID -> WreckRecord
    private static final Map<UUID, WreckRecord> ACTIVE_WRECKS = new ConcurrentHashMap<>();

    // Cadence tick counter to check expirations periodically (e.g. every 10 ticks = 500ms)
    private static int tickCounter = 0;

    /**
     * Checks if the entity is a wreck (e.g. {@link VehicleEntity#isWreck()}).
     */
    public static boolean isWreck(Entity entity) {
        // A vehicle counts only while flagged as a wreck; a turret wreck always counts.
        if (entity instanceof VehicleEntity vehicle) {
            return vehicle.isWreck();
        }
        return entity instanceof TurretWreckEntity;
    }

    /**
     * Registers a new wreck or updates existing record.
     */
    public static void registerWreck(Entity wreck) {
        // Client-side entities are ignored; tickets and the registry exist only on the server.
        if (!(wreck.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        if (!isWreck(wreck)) {
            return;
        }

        long now = System.currentTimeMillis();
        // Config seconds become milliseconds with the fraction cut off, e.g. 30.5 s gives 30500 ms
        // and 0.0004 s gives 0; zero or negative falls back to 5000 ms.
        long despawnMillis = (long) (Config.COMMON.vehicleWreckDespawnSeconds.get() * 1000.0);
        if (despawnMillis <= 0) despawnMillis = 5000L; // safety fallback

        // Capture spawn time in persistent data to survive chunk reloads
        if (!wreck.getPersistentData().contains(TAG_WRECK_TIME)) {
            wreck.getPersistentData().putLong(TAG_WRECK_TIME, now);
        } else {
            // A wreck registered again keeps its first spawn time, so its expiry counts from that
            // time rather than from the reload.
            now = wreck.getPersistentData().getLong(TAG_WRECK_TIME);
        }

        ChunkPos chunkPos = new ChunkPos(wreck.blockPosition());

        // Force load the chunk so it isn't unloaded before expiration!
        try {
            // Removing this ticket needs the same type, chunk, level 2 and UUID, or the chunk
            // stays forced.
            serverLevel.getChunkSource().addRegionTicket(
                    WRECK_TICKET,
                    chunkPos,
                    2,
                    wreck.getUUID()
            );
        } catch (Throwable t) {
            // A failed ticket is only logged; the wreck is still tracked and timed.
            ciricsbw.LOGGER.debug("[CiricSBW] Failed to add region ticket for wreck {}: {}", wreck.getUUID(), t.getMessage());
        }

        WreckRecord record = new WreckRecord(
                wreck.getUUID(),
                serverLevel.dimension(),
                chunkPos,
                now,
                now + despawnMillis
        );

        // Replaces any earlier record for the same UUID.
        ACTIVE_WRECKS.put(wreck.getUUID(), record);
    }

    /**
     * Checks if the wreck is expired based on persistent spawn time saved in NBT data.
     * Returns true if the wreck was despawned/removed.
     */
    public static boolean checkAndDespawnIfExpired(Entity entity) {
        // Null or already removed counts as despawned, so callers stop tracking it.
        if (entity == null || entity.isRemoved()) {
            return true;
        }

        if (!isWreck(entity)) {
            return false;
        }

        long now = System.currentTimeMillis();
        long despawnMillis = (long) (Config.COMMON.vehicleWreckDespawnSeconds.get() * 1000.0);
        if (despawnMillis <= 0) despawnMillis = 5000L; // fallback

        // If no spawn time exists (a fresh wreck), it has not expired; registerWreck stores its time
        if (!entity.getPersistentData().contains(TAG_WRECK_TIME)) {
            return false;
        }

        long wreckTime = entity.getPersistentData().getLong(TAG_WRECK_TIME);
        // Example: stored time 1000, despawn 5000 ms; the wreck goes once now reaches 6000.
        if (now - wreckTime >= despawnMillis) {
            despawn(entity);
            return true;
        }

        return false;
    }

    /**
     * Despawns the wreck, dropping loot and removing chunk forcing ticket.
     */
    public static void despawn(Entity entity) {
        // An already removed entity returns here, so repeated calls never drop loot twice.
        if (entity == null || entity.isRemoved()) {
            return;
        }

        // Optionally drop custom loot generated by SBW
        if (Config.COMMON.vehicleWreckDespawnDropsLoot.get()) {
            // A loot failure is only logged; the ticket removal and discard below still run.
            try {
                if (entity instanceof VehicleEntity vehicle) {
                    vehicle.generateWreckageLoot();
                } else if (entity instanceof TurretWreckEntity turretWreck) {
                    turretWreck.generateWreckageLoot();
                }
            } catch (Throwable t) {
                ciricsbw.LOGGER.warn("[CiricSBW] Failed to generate wreckage loot on despawn: {}", t.getMessage());
            }
        }

        if (entity.level() instanceof ServerLevel serverLevel) {
            // Released where registerWreck added it, as the ticket never runs out by itself
            WreckRecord record = ACTIVE_WRECKS.get(entity.getUUID());
            ChunkPos chunkPos = record != null ? record.chunkPos : new ChunkPos(entity.blockPosition());
            try {
                serverLevel.getChunkSource().removeRegionTicket(
                        WRECK_TICKET,
                        chunkPos,
                        2,
                        entity.getUUID()
                );
            } catch (Throwable ignored) {}
        }

        ACTIVE_WRECKS.remove(entity.getUUID());
        entity.discard();
    }

    /**
     * Server tick check to handle delayed/timed despawns. Runs every 10 ticks to reduce overhead.
     */
    public static void onServerTick(MinecraftServer server) {
        if (server == null) {
            return;
        }

        tickCounter++;
        if (tickCounter % 10 != 0) {
            return; // Run every 10 ticks (500ms)
        }

        if (ACTIVE_WRECKS.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        List<UUID> expiredUuids = new ArrayList<>();

        // The concurrent map's iterator tolerates despawn() removing entries during this loop
        // without a ConcurrentModificationException.
        for (Map.Entry<UUID, WreckRecord> entry : ACTIVE_WRECKS.entrySet()) {
            WreckRecord record = entry.getValue();
            if (now >= record.expireMillis) {
                // The UUID is queued before the level lookup, so a record whose dimension no
                // longer exists is still dropped.
                expiredUuids.add(record.uuid);

                ServerLevel level = server.getLevel(record.dimension);
                if (level == null) {
                    continue;
                }

                Entity entity = level.getEntity(record.uuid);
                if (entity != null) {
                    despawn(entity);
                } else {
                    // Entity is outside loaded range, load the chunk temporarily to despawn it properly!
                    // Its entities load over the next ticks, and onEntityJoinLevel despawns the
                    // expired wreck then; the cleanup ticket runs out by itself.
                    try {
                        level.getChunkSource().addRegionTicket(
                                WRECK_CLEANUP_TICKET,
                                record.chunkPos,
                                2,
                                record.uuid
                        );

                        Entity unloadedEntity = level.getEntity(record.uuid);
                        if (unloadedEntity != null) {
                            despawn(unloadedEntity);
                        }

                        // Releases the forcing ticket, still held if the wreck left its chunk or
                        // was removed otherwise
                        level.getChunkSource().removeRegionTicket(
                                WRECK_TICKET,
                                record.chunkPos,
                                2,
                                record.uuid
                        );
                    } catch (Throwable t) {
                        ciricsbw.LOGGER.debug("[CiricSBW] Could not load chunk {} to clean up wreck {}: {}", record.chunkPos, record.uuid, t.getMessage());
                    }
                }
            }
        }

        // Clean up expired entries from registry
        for (UUID uuid : expiredUuids) {
            // For wrecks despawn() already handled this is a no-op; it mainly clears records whose
            // entity or level wasn't found.
            ACTIVE_WRECKS.remove(uuid);
        }
    }

    /**
     * Despawns all wrecks in every loaded level and returns how many were removed.
     */
    public static int clearAllWrecks(MinecraftServer server) {
        if (server == null) return 0;

        int count = 0;
        for (ServerLevel level : server.getAllLevels()) {
            // Wrecks are collected first so discarding doesn't change the entity collection while
            // it is being iterated.
            List<Entity> toDespawn = new ArrayList<>();
            for (Entity entity : level.getAllEntities()) {
                if (isWreck(entity)) {
                    toDespawn.add(entity);
                }
            }

            for (Entity entity : toDespawn) {
                despawn(entity);
                count++;
            }
        }

        // Records of wrecks not found in any loaded level are dropped too, so the timed check no
        // longer visits them.
        ACTIVE_WRECKS.clear();
        return count;
    }
}
