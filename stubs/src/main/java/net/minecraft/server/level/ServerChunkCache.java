// Stand-in for Minecraft's ServerChunkCache: records the region tickets that keep chunks loaded,
// and drops each one once its type's timeout has run out.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object key) {}

    /**
     * The tick at which each ticket held now was last added; adding it again renews it.
     */
    private final Map<Ticket, Long> addedAt = new LinkedHashMap<>();
    /**
     * The region tickets held now.
     */
    public final Set<Ticket> tickets = addedAt.keySet();
    private long ticks;

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key) {
        addedAt.put(new Ticket(type, pos, distance, key), ticks);
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key) {
        addedAt.remove(new Ticket(type, pos, distance, key));
    }

    /**
     * Whether a ticket lies within its distance of the chunk.
     */
    public boolean holds(ChunkPos pos) {
        return tickets.stream().anyMatch(t -> Math.max(Math.abs(t.pos().x() - pos.x()), Math.abs(t.pos().z() - pos.z())) <= t.distance());
    }

    /**
     * One tick: a ticket older than its type's timeout is dropped.
     */
    public void tick() {
        ticks++;
        addedAt.entrySet().removeIf(e -> e.getKey().type().timeout() > 0 && ticks - e.getValue() > e.getKey().type().timeout());
    }
}
