/*
 * Holds the player-animator identifier and builds ResourceLocation values under the artofparrying
 * namespace.
 */
package dev.syratec.aop;

import net.minecraft.resources.ResourceLocation;

final class FabricVersion {
    static final String PLAYER_ANIMATOR_ID = "playeranimator";

    private FabricVersion() {
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("artofparrying", path);
    }
}
