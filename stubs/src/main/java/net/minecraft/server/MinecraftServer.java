// Stand-in for Minecraft's integrated server: one level, its players, data packs (the mod's own
// resources and each folder of <gameDir>/datapacks) and the server tick.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ResourceManager resources;

    /** Starts the server: loads the data packs. */
    public MinecraftServer() {
        reloadResources();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ResourceManager getResourceManager() {
        return resources;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Posts AddReloadListenerEvent and runs its listeners against the packs. */
    public void reloadResources() {
        resources = new ResourceManager(packs());
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        // Each listener runs in turn on the calling thread, while the game prepares listeners on
        // worker threads before applying them.
        for (PreparableReloadListener listener : event.getListeners()) listener.reload(resources);
    }

    public void tickServer() {
        for (ServerPlayer player : playerList.getPlayers()) player.connection.receiveOnServer();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void stop() {
        for (ServerPlayer player : playerList.getPlayers()) playerList.remove(player);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    private static Map<String, Path> packs() {
        Map<String, Path> packs = new LinkedHashMap<>();
        Path mod = ResourceManager.modResources();
        if (mod != null) packs.put("mod_resources", mod);
        try {
            Path datapacks = FMLLoader.getGamePath().resolve("datapacks");
            if (Files.isDirectory(datapacks)) {
                try (Stream<Path> folders = Files.list(datapacks)) {
                    // Takes every folder, with or without pack.mcmeta, and no zip files, while the
                    // game reads zipped packs and skips ones lacking pack.mcmeta.
                    folders.filter(Files::isDirectory).sorted()
                            .forEach(folder -> packs.put(folder.getFileName().toString(), folder));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return packs;
    }
}
