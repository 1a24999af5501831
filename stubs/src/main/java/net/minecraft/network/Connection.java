// Stand-in for Minecraft's Connection: one player's in-process link. Each payload is encoded with
// its registered StreamCodec when sent and decoded on the other side, where it waits in a queue
// until that side's next tick handles it.
package net.minecraft.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Connection {
    private ServerPlayer player;
    private final Deque<CustomPacketPayload> toClient = new ArrayDeque<>();
    private final Deque<CustomPacketPayload> toServer = new ArrayDeque<>();
    /** Every payload each side has handled, in order. */
    public final List<CustomPacketPayload> clientReceived = new ArrayList<>();
    public final List<CustomPacketPayload> serverReceived = new ArrayList<>();

    public Connection(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer player() {
        return player;
    }

    /** Host: the link passes to the player's new entity after a respawn or a return. */
    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public void sendToClient(CustomPacketPayload payload) {
        toClient.add(transfer(payload, true));
    }

    public void sendToServer(CustomPacketPayload payload) {
        toServer.add(transfer(payload, false));
    }

    /** Handles what the server sent, as the given client player. */
    public void receiveOnClient(Player localPlayer) {
        drain(toClient, clientReceived, localPlayer);
    }

    public void receiveOnServer() {
        drain(toServer, serverReceived, player);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void drain(Deque<CustomPacketPayload> queue, List<CustomPacketPayload> log, Player receiver) {
        for (CustomPacketPayload payload; (payload = queue.poll()) != null; ) {
            log.add(payload);
            IPayloadHandlerCall.handle((PayloadRegistrar.Registration) registration(payload, null), payload, receiver);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T transfer(T payload, boolean toClient) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) registration(payload, toClient);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, payload);
        return registration.codec().decode(buffer);
    }

    private static PayloadRegistrar.Registration<?> registration(CustomPacketPayload payload, Boolean toClient) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.PAYLOADS.get(payload.type().id());
        if (registration == null || toClient != null && registration.toClient() != toClient) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id()
                    + (toClient == null ? "" : toClient ? " to the client" : " to the server"));
        }
        return registration;
    }

    private static final class IPayloadHandlerCall {
        static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> registration, T payload,
                                                           Player receiver) {
            registration.handler().handle(payload, () -> receiver);
        }
    }
}
