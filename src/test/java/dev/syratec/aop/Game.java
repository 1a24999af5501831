package dev.syratec.aop;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLLoader;

/**
 * The host as the tests start it: the loader runs once per JVM, then each test gets a fresh
 * integrated server with one joined player and the client attached to it.
 */
public final class Game {
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.getInstance();

    private Game() {
        FMLLoader.loadMods();
        server = new MinecraftServer();
        player = server.getPlayerList().join("Tester");
        client.joinWorld(server, player);
    }

    public static Game start() {
        Minecraft.getInstance().leaveWorld();
        return new Game();
    }

    /** Runs server ticks each followed by a client tick, as the integrated game does. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
        }
    }
}
