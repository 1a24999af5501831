// Stand-in for Minecraft's GuiGraphics: draws nothing, keeps every fill, blit and scissor with the colour and scissor in force.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public record Rect(int x1, int y1, int x2, int y2) {
    }

    public record Fill(Rect rect, int color) {
    }

    /** A blit: texture, target rectangle, the scissor in force (null for none) and the shader colour. */
    public record Blit(ResourceLocation texture, Rect rect, Rect scissor, float red, float green, float blue, float alpha) {
    }

    public final List<Fill> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    public final List<Rect> scissors = new ArrayList<>();
    private Rect scissor;
    private final float[] color = {1, 1, 1, 1};

    public int guiWidth() {
        return 427;
    }

    public int guiHeight() {
        return 240;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(new Rect(x1, y1, x2, y2), color));
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, new Rect(x, y, x + width, y + height), scissor, color[0], color[1], color[2], color[3]));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissor = new Rect(x1, y1, x2, y2);
        scissors.add(scissor);
    }

    public void disableScissor() {
        scissor = null;
    }

    public void setColor(float red, float green, float blue, float alpha) {
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }
}
