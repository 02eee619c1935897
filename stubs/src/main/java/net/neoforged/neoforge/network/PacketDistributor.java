// Stand-in for NeoForge's PacketDistributor: sends a payload through its registered codec and
// hands the decoded copy to its handler on the receiving side. The server's players record what
// they were sent; the one the local client plays as also handles it on the client.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {}

    record Context(PacketFlow flow, Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // Runs the task at once on the calling thread; NeoForge schedules it on the main
            // thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc.getSingleplayerServer();
        for (ServerPlayer player : server.getPlayers()) {
            if (player.getUUID().equals(mc.player.getUUID())) deliver(payload, PacketFlow.SERVERBOUND, player);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        player.sentPayloads.add(payload);
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
            deliver(payload, PacketFlow.CLIENTBOUND, mc.player);
        }
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        for (ServerPlayer player : ((ServerLevel) entity.level()).getServer().getPlayers()) {
            // Any other player in the same level counts as tracking here, unlike NeoForge, which
            // uses the entity's real trackers.
            if (player != entity && player.level() == entity.level()) sendToPlayer(player, payload);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        for (ServerPlayer player : server.getPlayers()) sendToPlayer(player, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, PacketFlow flow, Player receiver) {
        PayloadRegistrar.Registration<T> registration = PayloadRegistrar.registration((CustomPacketPayload.Type<T>) payload.type());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec().encode(buf, payload);
        // The handler runs synchronously inside the send call, while NeoForge delivers through the
        // connection.
        registration.handler().handle(registration.codec().decode(buf), new Context(flow, receiver));
    }
}
