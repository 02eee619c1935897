// Stand-in for Minecraft's ServerChunkCache: records the region tickets that keep chunks loaded,
// and drops each one once its type's timeout has run out.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object key) {}

    /**
     * The region tickets held now.
     */
    public final List<Ticket> tickets = new ArrayList<>();
    /**
     * The tick at which each ticket was last added; adding it again renews it.
     */
    private final Map<Ticket, Long> addedAt = new HashMap<>();
    private long ticks;

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key) {
        Ticket ticket = new Ticket(type, pos, distance, key);
        if (addedAt.put(ticket, ticks) == null) tickets.add(ticket);
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key) {
        Ticket ticket = new Ticket(type, pos, distance, key);
        tickets.remove(ticket);
        addedAt.remove(ticket);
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
        for (Ticket ticket : new ArrayList<>(tickets)) {
            if (ticket.type().timeout() > 0 && ticks - addedAt.get(ticket) > ticket.type().timeout()) {
                tickets.remove(ticket);
                addedAt.remove(ticket);
            }
        }
    }
}
