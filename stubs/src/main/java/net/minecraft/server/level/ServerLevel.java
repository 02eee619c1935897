// Stand-in for Minecraft's ServerLevel: the server's level, posting EntityJoinLevelEvent, with the
// entities of the chunks the host has unloaded kept aside until a ticket loads them again.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    /**
     * The entities saved with each unloaded chunk.
     */
    private final Map<ChunkPos, List<Entity>> saved = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /**
     * Adds the entity unless a listener cancels its joining.
     */
    @Override
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        return super.addFreshEntity(entity);
    }

    /**
     * Unloads the chunk, as the host does once nothing holds it: its entities are saved and leave
     * the level.
     */
    public void unloadChunk(ChunkPos pos) {
        for (Entity entity : getAllEntities()) {
            if (new ChunkPos(entity.blockPosition()).equals(pos)) {
                saved.computeIfAbsent(pos, p -> new ArrayList<>()).add(entity);
                removeEntity(entity);
            }
        }
    }

    /**
     * Drops the tickets that ran out, loads the saved entities of each chunk a ticket holds now
     * (they join the level as on a load from disk, a tick after the ticket came), then ticks the
     * entities.
     */
    @Override
    public void tick() {
        chunkSource.tick();
        for (ChunkPos pos : new ArrayList<>(saved.keySet())) {
            if (chunkSource.holds(pos)) saved.remove(pos).forEach(this::addFreshEntity);
        }
        super.tick();
    }
}
