// Stand-in for Minecraft's ParticleRenderType: the render sheets particles name.
package net.minecraft.client.particle;

public enum ParticleRenderType { PARTICLE_SHEET_OPAQUE, PARTICLE_SHEET_TRANSLUCENT }
