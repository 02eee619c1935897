// Stand-in for Minecraft's RegistryFriendlyByteBuf: a netty buffer with the writes the payloads use.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class RegistryFriendlyByteBuf {
    private final ByteBuf buf;

    public RegistryFriendlyByteBuf() {
        this(Unpooled.buffer());
    }

    public RegistryFriendlyByteBuf(ByteBuf buf) {
        this.buf = buf;
    }

    public void writeInt(int value) {
        buf.writeInt(value);
    }

    public void writeBoolean(boolean value) {
        buf.writeBoolean(value);
    }

    public void writeDouble(double value) {
        buf.writeDouble(value);
    }

    public void writeUtf(String value) {
        byte[] bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // The length goes out as a 4-byte int with no limit, where Minecraft writes a VarInt and
        // rejects strings over its maximum.
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }

    public int readInt() {
        return buf.readInt();
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    public double readDouble() {
        return buf.readDouble();
    }

    public String readUtf() {
        byte[] bytes = new byte[buf.readInt()];
        buf.readBytes(bytes);
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    public int readableBytes() {
        return buf.readableBytes();
    }
}
