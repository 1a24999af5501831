// Stand-in for Minecraft's ServerPlayer: a player on the integrated server, with its link.
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** Null for a player with no client, such as a fake player. */
    public Connection connection;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Moves the player into another level. */
    public void setServerLevel(ServerLevel level) {
        level().removeEntity(this);
        setLevel(level);
        level.addEntity(this);
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }
}
