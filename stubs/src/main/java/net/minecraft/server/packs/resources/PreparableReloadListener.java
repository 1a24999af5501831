// Stand-in for Minecraft's PreparableReloadListener: runs against the packs on start and reload.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Host: the whole reload, at once on the calling thread. */
    void reload(ResourceManager manager);
}
