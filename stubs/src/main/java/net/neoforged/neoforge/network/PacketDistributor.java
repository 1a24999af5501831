// Stand-in for NeoForge's PacketDistributor: sends payloads over the players' in-process links.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor {
    /** How far, in blocks, an entity is tracked by other players. */
    private static final double TRACKING_RANGE = 160.0;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player.connection != null) player.connection.sendToClient(payload);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Connection connection = Minecraft.getInstance().connection();
        if (connection == null) throw new IllegalStateException("Not connected to a server");
        connection.sendToServer(payload);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        if (!(entity.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        for (ServerPlayer player : level.players()) {
            // A fixed 160-block radius in the entity's level takes the place of NeoForge's entity
            // tracker, which sends to the players actually tracking the entity, with a range set
            // by its type.
            if (player == entity || player.distanceToSqr(entity) <= TRACKING_RANGE * TRACKING_RANGE) {
                sendToPlayer(player, payload);
            }
        }
    }
}
