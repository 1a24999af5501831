// Stand-in for Minecraft's SimpleAnimatedParticle: a translucent particle stepping through its sprite frames by age.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class SimpleAnimatedParticle extends TextureSheetParticle {
    protected final SpriteSet sprites;

    protected SimpleAnimatedParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites, float gravity) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.gravity = gravity;
    }

    @Override
    public void tick() {
        super.tick();
        // Alpha stays put here; Minecraft's fades it in the second half.
        setSpriteFromAge(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }
}
