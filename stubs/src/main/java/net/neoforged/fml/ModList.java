// Stand-in for FancyModLoader's ModList: which mods this launch has, and the containers of those loaded.
package net.neoforged.fml;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.FMLLoader;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> containers = new ConcurrentHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Optional mods count as loaded when the launch names them, even though they have no container here. */
    public boolean isLoaded(String modId) {
        return FMLLoader.getLoadingModList().getModFileById(modId) != null;
    }

    /** Every mod id of this launch (the mod itself and the optional mods named), e.g. for lang files. */
    public Set<String> ids() {
        return FMLLoader.getLoadingModList().modIds();
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public void add(ModContainer container) {
        containers.put(container.getModId(), container);
    }
}
