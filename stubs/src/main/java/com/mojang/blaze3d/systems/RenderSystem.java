// Stand-in for Blaze3D's RenderSystem: keeps the blend state so a run can see what the HUD left set.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

public final class RenderSystem {
    public static boolean blend;
    /** True while a blend other than the default one is set. */
    public static boolean customBlendFunc;

    private RenderSystem() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
        customBlendFunc = false;
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor,
            GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        customBlendFunc = true;
    }
}
