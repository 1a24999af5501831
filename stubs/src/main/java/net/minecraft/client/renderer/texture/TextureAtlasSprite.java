// Stand-in for Minecraft's TextureAtlasSprite: a named frame with its place (u, v) on the particle atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record TextureAtlasSprite(ResourceLocation id, float getU0, float getU1, float getV0, float getV1) {
}
