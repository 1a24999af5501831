/*
 * A short-lived, full-bright spark particle. It takes half the spawn velocity plus random jitter,
 * steps through its sprite set as it ages, and shrinks smoothly to half size by the end of its
 * life. The nested provider passes the shared sprite set to each new particle.
 */
package dev.syratec.aop.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

final class SparkFlashParticle extends TextureSheetParticle {
	private final SpriteSet sprites;
	/**
	 * This is the starting quad size that render scales from each frame.
	 */
	private final float originalSize;
	/**
	 * This is the age before the latest tick, kept so render can interpolate age smoothly between
	 * ticks.
	 */
	private int previousAge;

	private SparkFlashParticle(ClientLevel level, double x, double y, double z,
			double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
		super(level, x, y, z);
		this.sprites = sprites;
		this.friction = 0.96F;
		double velocityScale = 0.5;
		// The jitter is uniform in [-1.5, 1.5) times 0.07. For example, xSpeed 0.4 with nextDouble
		// 0.9 gives 0.2 + 1.2 * 0.07 = 0.284.
		this.xd = xSpeed * velocityScale + (this.random.nextDouble() * 3.0 - 1.5) * 0.07;
		this.yd = ySpeed * velocityScale + (this.random.nextDouble() * 3.0 - 1.5) * 0.07;
		this.zd = zSpeed * velocityScale + (this.random.nextDouble() * 3.0 - 1.5) * 0.07;
		// The lifetime is 3 to 6 ticks.
		this.lifetime = 3 + this.random.nextInt(4);
		this.quadSize = 1.0F / 8.0F;
		this.originalSize = this.quadSize;
		this.setSpriteFromAge(sprites);
	}

	@Override
	public void tick() {
		previousAge = age;
		super.tick();
		// super.tick may remove the particle once it reaches its lifetime, so the sprite is
		// updated only while it is still alive.
		if (!removed) {
			setSpriteFromAge(sprites);
		}
	}

	@Override
	public int getLightColor(float partialTick) {
		return LightTexture.FULL_BRIGHT;
	}

	@Override
	public void render(VertexConsumer buffer, Camera camera, float partialTick) {
		// Example with lifetime 4, previous age 2, age 3 and partial tick 0.5: progress is 0.625
		// and the size is 0.125 * 0.6875, about 0.086. At progress 1 the quad is half its original
		// size.
		float progress = Mth.lerp(partialTick, previousAge, age) / lifetime;
		quadSize = originalSize * (0.5F + 0.5F * (1.0F - progress));
		super.render(buffer, camera, partialTick);
	}

	@Override
	public ParticleRenderType getRenderType() {
		return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
	}

	static final class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;

		Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
				double xSpeed, double ySpeed, double zSpeed) {
			// Each particle gets the provider's sprite set, which its constructor and tick use to
			// pick the frame for its age.
			return new SparkFlashParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
		}
	}
}
