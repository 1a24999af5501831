// Stand-in for FancyModLoader's LoadingModList: the mods of this launch, known before any is constructed.
package net.neoforged.fml.loading;

import java.util.Set;

public final class LoadingModList {
    static final LoadingModList INSTANCE = new LoadingModList();

    /** What the loader knows of one mod's file; here only that it is present. */
    public record ModFileInfo(String modId) {
    }

    private LoadingModList() {
    }

    /** Null unless the mod is on the class path or the launch names it. */
    public ModFileInfo getModFileById(String modId) {
        return FMLLoader.modIds().contains(modId) ? new ModFileInfo(modId) : null;
    }

    public Set<String> modIds() {
        return FMLLoader.modIds();
    }
}
