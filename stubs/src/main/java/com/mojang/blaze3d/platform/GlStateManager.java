// Stand-in for Blaze3D's GlStateManager: the blend factors the HUD names; nothing is drawn.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    public enum SourceFactor { ONE, ONE_MINUS_DST_COLOR, SRC_ALPHA }

    public enum DestFactor { ZERO, ONE_MINUS_SRC_COLOR, ONE_MINUS_SRC_ALPHA }
}
