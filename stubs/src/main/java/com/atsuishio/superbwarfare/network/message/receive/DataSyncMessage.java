// Stand-in for SuperbWarfare's DataSyncMessage: one data category, as JSON, sent to a client.
package com.atsuishio.superbwarfare.network.message.receive;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DataSyncMessage(String category, String data) implements CustomPacketPayload {
    public static final Type<DataSyncMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("superbwarfare", "data_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DataSyncMessage> STREAM_CODEC = StreamCodec.of(
            (buf, message) -> {
                buf.writeUtf(message.category());
                buf.writeUtf(message.data());
            },
            buf -> new DataSyncMessage(buf.readUtf(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
