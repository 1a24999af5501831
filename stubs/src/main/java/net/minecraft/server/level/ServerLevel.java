// Stand-in for Minecraft's ServerLevel: the integrated server's level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean addFreshEntity(Entity entity) {
        addEntity(entity);
        // Always true, while the game's addFreshEntity returns false when the entity is refused.
        return true;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    /** Advances the level's clock and ticks every entity in it. */
    public void tick() {
        gameTime++;
        for (Entity entity : getEntities()) entity.tick();
    }
}
