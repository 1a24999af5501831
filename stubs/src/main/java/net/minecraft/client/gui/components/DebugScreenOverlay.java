// Stand-in for Minecraft's DebugScreenOverlay: only whether the debug screen (F3) is open.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean show;

    public boolean showDebugScreen() {
        return show;
    }

    public void toggleOverlay() {
        show = !show;
    }
}
