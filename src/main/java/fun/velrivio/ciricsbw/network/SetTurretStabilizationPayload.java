/*
 * Carries a turret stabilization setting as an int id, an enabled flag, a target point and a
 * target entity id, in the order the codec writes and reads them. On the server, handle() checks
 * that the sender sits in the turret or weapon-station controller seat of the named vehicle. It
 * then stores the setting in TurretStabilizationManager under the key for that seat and forwards a
 * copy with the key to players tracking the vehicle. On the client, the same handler stores the
 * received values directly under the id field.
 */
package fun.velrivio.ciricsbw.network;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import fun.velrivio.ciricsbw.turret.TurretStabilizationManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The same payload travels both ways. The client sends a request for its seat's weapon and the
 * server rebroadcasts it to tracking players, with the weapon's key (see
 * TurretStabilizationManager.key) in place of the vehicle id.
 */
public record SetTurretStabilizationPayload(
        int vehicleId,
        boolean enabled,
        double x,
        double y,
        double z,
        int targetEntityId
) implements CustomPacketPayload {

    /**
     * Sender and receiver identify the payload by this type id, so both sides must register it
     * under the same name.
     */
    public static final Type<SetTurretStabilizationPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ciricsbw", "turret_stabilization"));

    /**
     * The codec delegates to encode and decode below; a change to the field list has to be made in
     * both, in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetTurretStabilizationPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> encode(buf, payload),
                    (buf) -> decode(buf)
            );

    /**
     * Writes fixed-width fields in this order: an int, a boolean, three doubles and an int. decode
     * reads them back in exactly this order.
     */
    public static void encode(RegistryFriendlyByteBuf buf, SetTurretStabilizationPayload payload) {
        buf.writeInt(payload.vehicleId());
        buf.writeBoolean(payload.enabled());
        buf.writeDouble(payload.x());
        buf.writeDouble(payload.y());
        buf.writeDouble(payload.z());
        buf.writeInt(payload.targetEntityId());
    }

    public static SetTurretStabilizationPayload decode(RegistryFriendlyByteBuf buf) {
        int vehicleId = buf.readInt();
        boolean enabled = buf.readBoolean();
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        int targetEntityId = buf.readInt();
        return new SetTurretStabilizationPayload(vehicleId, enabled, x, y, z, targetEntityId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetTurretStabilizationPayload payload, IPayloadContext context) {
        // The work is queued instead of run directly, so entity lookups and manager updates happen
        // on the game thread rather than the network thread.
        context.enqueueWork(() -> {
            if (context.flow() == PacketFlow.SERVERBOUND) {
                if (context.player() instanceof ServerPlayer player) {
                    // The vehicle is looked up in the sender's own level, so an id that is unknown
                    // there or belongs to a non-vehicle entity ends the request without effect.
                    Entity vEntity = player.level().getEntity(payload.vehicleId());
                    if (vEntity instanceof VehicleEntity vehicle) {
                        // 仅炮塔或乘员武器站的控制者可以设置稳定
                        int seatIndex = vehicle.getSeatIndex(player);
                        // Only a player in one of the two controller seats passes; anyone else's
                        // request is dropped without a reply.
                        if (seatIndex == vehicle.getTurretControllerIndex() || seatIndex == vehicle.getPassengerWeaponStationControllerIndex()) {
                            // The stored key is derived from the vehicle and the seat, so turret
                            // and weapon-station stabilization are held as separate entries for
                            // the same vehicle.
                            int key = TurretStabilizationManager.key(vehicle, seatIndex);
                            TurretStabilizationManager.setStabilized(key, payload.enabled(), new Vec3(payload.x(), payload.y(), payload.z()), payload.targetEntityId());
                            // The accepted payload is forwarded with the weapon's key. Receivers
                            // apply it through the client branch below.
                            PacketDistributor.sendToPlayersTrackingEntity(vehicle, new SetTurretStabilizationPayload(key, payload.enabled(), payload.x(), payload.y(), payload.z(), payload.targetEntityId()));
                        }
                    }
                }
            } else {
                // In client-bound payloads the vehicleId field already holds the key forwarded by
                // the server, so it is stored as is, without a vehicle lookup.
                TurretStabilizationManager.setStabilized(payload.vehicleId(), payload.enabled(), new Vec3(payload.x(), payload.y(), payload.z()), payload.targetEntityId());
            }
        });
    }
}
