// Stand-in for Minecraft's PlayerList: joins, respawns and logouts of the server's players.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    /** A player joins at the level's origin with a link of its own. */
    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        return place(player, null);
    }

    private ServerPlayer place(ServerPlayer player, ServerPlayer replaced) {
        player.connection = replaced == null ? new Connection(player) : replaced.connection;
        player.connection.setPlayer(player);
        if (replaced != null) {
            player.setId(replaced.getId());
            players.set(players.indexOf(replaced), player);
        } else {
            players.add(player);
            player.serverLevel().addFreshEntity(player);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        }
        return player;
    }

    /**
     * Replaces the player with a new entity (a respawn after death, or a return that keeps the
     * player's data); posts Clone, then PlayerRespawnEvent, as the game does after both.
     */
    public ServerPlayer clone(ServerPlayer original, boolean wasDeath) {
        ServerLevel level = original.serverLevel();
        level.removeEntity(original);
        original.discard();
        ServerPlayer player = place(new ServerPlayer(server, level, original.getName().getString()), original);
        player.setPos(original.getX(), original.getY(), original.getZ());
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, original, wasDeath));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, !wasDeath));
        return player;
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.disconnect();
        players.remove(player);
        player.serverLevel().removeEntity(player);
    }
}
