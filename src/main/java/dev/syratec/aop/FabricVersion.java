/*
 * Holds the player-animator identifier and builds class_2960 values under the artofparrying
 * namespace.
 */
package dev.syratec.aop;

import net.minecraft.class_2960;

final class FabricVersion {
    static final String PLAYER_ANIMATOR_ID = "playeranimator";

    private FabricVersion() {
    }

    static class_2960 id(String path) {
        return class_2960.method_60655("artofparrying", path);
    }
}
