/*
 * Draws a short-lived spark as two crossed textured quads stretched from where it was two ticks
 * ago to where it is now, so fast sparks render as streaks. Each tick it saves its older position
 * before the base tick moves it. It bounces off blocks in move, slows in water and may spawn a
 * flash particle. After touching water, its sprite and glow age three times faster. Provider
 * builds one spark per spawn request from the shared sprite set.
 */
package dev.syratec.aop.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.syratec.aop.ParryMod;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class IronSparkParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private boolean enteredWater;
    /**
     * Holds the position two ticks back, taken from xo before super.tick overwrites it; it forms
     * the streak's tail.
     */
    private double prevPrevX;
    private double prevPrevY;
    private double prevPrevZ;
    private final float crossX;
    private final float crossZ;

    private IronSparkParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xd,
            double yd,
            double zd,
            SpriteSet sprites
    ) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.prevPrevX = x;
        this.prevPrevY = y;
        this.prevPrevZ = z;
        // Small random jitter around the given velocity.
        this.xd = xd + (random.nextDouble() * 3.0 - 1.5) * 0.05;
        this.yd = yd + (random.nextDouble() * 3.0 - 1.5) * 0.05;
        this.zd = zd + (random.nextDouble() * 3.0 - 1.5) * 0.05;
        // Jitter spans -0.075 to 0.075 per axis, gravity is 0.25 to 0.30, and the lifetime is 4 to
        // 12 ticks.
        this.gravity = 0.25F + random.nextFloat() * 0.05F;
        this.friction = 1.0F;
        this.lifetime = 4 + random.nextInt(9);
        this.quadSize = random.nextBoolean() ? 0.025F : 0.030F;
        // Width factors from 0.4 to 1.1 give the two crossed quads their own widths for the
        // particle's whole life.
        this.crossX = 0.4F + random.nextFloat() * 0.7F;
        this.crossZ = 0.4F + random.nextFloat() * 0.7F;
        setSize(quadSize, quadSize);
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        prevPrevX = xo;
        prevPrevY = yo;
        prevPrevZ = zo;
        super.tick();
        if (removed) return;

        // Damping of 0.93 applies on every tick spent in water, and enteredWater stays set after
        // the spark leaves it.
        if (level.getFluidState(BlockPos.containing(x, y, z)).is(FluidTags.WATER)) {
            enteredWater = true;
            xd *= 0.93;
            yd *= 0.93;
            zd *= 0.93;
        }
        setSpriteFromAge(sprites);
        float progress = (float) age / lifetime;
        // && binds tighter than ||. A flash comes with chance 0.2 - progress while progress is
        // under 0.2, or with a 1% chance while speed squared exceeds 0.001. At age 1 of 10, the
        // first term alone gives 10%.
        boolean shouldFlash = random.nextFloat() > progress + 0.8F
                || random.nextFloat() < 0.01F
                        && xd * xd + yd * yd + zd * zd > 0.001;
        if (shouldFlash) {
            // The flash is emitted from the previous position.
            level.addParticle(
                    ParryMod.SPARK_FLASH.get(), prevPrevX, prevPrevY, prevPrevZ, 0.0, 0.0, 0.0);
        }
    }

    @Override
    public void setSpriteFromAge(SpriteSet set) {
        if (!removed) {
            // After water, age counts triple: age 3 with lifetime 10 picks the sprite for 9, and
            // the clamp holds it at the last frame.
            setSprite(set.get(Mth.clamp(age * (enteredWater ? 3 : 1), 0, lifetime), lifetime));
        }
    }

    /** Collides with blocks and bounces back on every blocked axis. */
    @Override
    public void move(double dx, double dy, double dz) {
        Vec3 actual = Entity.collideBoundingBox(null, new Vec3(dx, dy, dz), getBoundingBox(), level, List.of());
        setBoundingBox(getBoundingBox().move(actual));
        setLocationFromBoundingbox();
        // An axis counts as blocked when the allowed move differs from the requested one by more
        // than 1e-7. Its velocity becomes the reversed request times 0.8, so a blocked dy of -0.3
        // sets yd to 0.24.
        if (Math.abs(actual.x - dx) > 1e-7) xd = -dx * 0.8;
        if (Math.abs(actual.y - dy) > 1e-7) yd = -dy * 0.8;
        if (Math.abs(actual.z - dz) > 1e-7) zd = -dz * 0.8;
        onGround = false;
    }

    @Override
    public int getLightColor(float partialTick) {
        int age = Mth.clamp(this.age * (enteredWater ? 3 : 1), 0, lifetime);
        // The spark's own glow fades from 15 to 0 over its effective age: age 5 of 10 gives 7.5,
        // truncated to 7. The world's block light wins when brighter.
        int emission = Mth.clamp((int) ((1.0f - (float) age / lifetime) * 15.0f), 0, 15);
        BlockPos pos = BlockPos.containing(x, y, z);
        int block = Math.max(level.getBrightness(LightLayer.BLOCK, pos), emission);
        int sky = level.getBrightness(LightLayer.SKY, pos);
        return sky << 20 | block << 4;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 now = new Vec3(
                Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y), Mth.lerp(partialTick, zo, z));
        // The tail moves from the two-ticks-old position to xo while the head moves from xo to x,
        // so the streak covers two ticks of motion at any partial tick.
        Vec3 old = new Vec3(
                Mth.lerp(partialTick, prevPrevX, xo),
                Mth.lerp(partialTick, prevPrevY, yo),
                Mth.lerp(partialTick, prevPrevZ, zo));
        Vec3 delta = now.subtract(old);
        // A nearly stationary spark falls back to a vertical axis, so normalize never gets a zero
        // vector.
        Vec3 axis = delta.lengthSqr() > 1.0e-9 ? delta.normalize() : new Vec3(0.0, 1.0, 0.0);
        Vec3 center = now.add(old).scale(0.5).subtract(camera.getPosition());
        // The half length never drops below half the quad size, so a slow spark still draws a
        // small cross.
        double halfLength = Math.max(quadSize * 0.5, delta.length() * 0.5);
        Vec3 end = axis.scale(halfLength);

        Vec3 side1 = axis.cross(new Vec3(0.0, 1.0, 0.0));
        // When the axis is vertical, its cross product with up vanishes, so the x axis is used
        // instead. side2 is perpendicular to both, so the two quads cross at right angles around
        // the axis.
        if (side1.lengthSqr() < 1.0e-8) side1 = axis.cross(new Vec3(1.0, 0.0, 0.0));
        side1 = side1.normalize().scale(quadSize * crossX);
        Vec3 side2 = axis.cross(side1).normalize().scale(quadSize * crossZ);

        drawQuad(buffer, center, end, side1, partialTick);
        drawQuad(buffer, center, end, side2, partialTick);
    }

    private void drawQuad(VertexConsumer buffer, Vec3 center, Vec3 end, Vec3 side, float partialTick) {
        Vec3 headPlusSide = center.add(end).add(side);
        Vec3 headMinusSide = center.add(end).subtract(side);
        Vec3 tailMinusSide = center.subtract(end).subtract(side);
        Vec3 tailPlusSide = center.subtract(end).add(side);
        int light = getLightColor(partialTick);
        vertex(buffer, headPlusSide, getU0(), getV0(), light);
        vertex(buffer, headMinusSide, getU1(), getV0(), light);
        vertex(buffer, tailMinusSide, getU1(), getV1(), light);
        vertex(buffer, tailPlusSide, getU0(), getV1(), light);
    }

    private void vertex(VertexConsumer buffer, Vec3 point, float u, float v, int light) {
        buffer.addVertex((float) point.x, (float) point.y, (float) point.z)
                .setUv(u, v)
                .setColor(1.0f, 1.0f, 1.0f, 1.0f)
                .setLight(light);
    }

    @Override
    public AABB getRenderBoundingBox(float partialTick) {
        // Spans the whole streak with one block of margin, so culling does not drop the visible
        // tail.
        return new AABB(prevPrevX, prevPrevY, prevPrevZ, x, y, z).inflate(1.0);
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
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xSpeed,
                double ySpeed,
                double zSpeed
        ) {
            return new IronSparkParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
