/*
 * Spawns and draws the client-side parry particle bursts. register maps three particle types to
 * their constructors. tick runs each client tick while the local player watches in first person
 * and keeps static state: the last eye position, the last hand contact offsets and the lead
 * offsets derived from them. spawn reads those offsets to push a burst for the player's own parry
 * onto the visible hand, pulls it back in front of blocks, then emits hand sparks, one flash and,
 * for weapon parries, iron sparks. Iron sparks keep a four-point trail drawn as crossed ribbons,
 * bounce off blocks, slow in water and spawn flashes of their own.
 */
package dev.syratec.aop.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.syratec.aop.ParryImpact;
import dev.syratec.aop.ParryMod;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SimpleAnimatedParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ParryParticles {

    /**
     * Player whose previous positions are stored; null whenever the first-person conditions in
     * tick fail, so offsets restart from zero.
     */
    private static LocalPlayer owner;
    private static Vec3 previousEyes;
    private static Vec3 previousRight;
    private static Vec3 previousLeft;
    /**
     * Lead offsets applied in spawn; zero until tick has seen the same player on two consecutive
     * valid ticks.
     */
    private static Vec3 rightOffset = Vec3.ZERO;
    private static Vec3 leftOffset = Vec3.ZERO;

    private ParryParticles() {
    }

    /**
     * Each provider ignores the type argument and builds a particle that holds the sprite set, so
     * it can pick frames by age.
     */
    static void register(BiConsumer<SimpleParticleType, Function<SpriteSet, ParticleProvider<SimpleParticleType>>> register) {
        register.accept(ParryMod.IRON_SPARK.get(), sprites -> (type, level, x, y, z, vx, vy, vz) ->
                new IronSparkParticle(level, x, y, z, vx, vy, vz, sprites));
        register.accept(ParryMod.SPARK_FLASH.get(), sprites -> (type, level, x, y, z, vx, vy, vz) ->
                new SparkFlashParticle(level, x, y, z, vx, vy, vz, sprites));
        register.accept(ParryMod.HAND_PARRY_PARTICLE.get(), sprites -> (type, level, x, y, z, vx, vy, vz) ->
                new HandParryParticle(level, x, y, z, vx, vy, vz, sprites));
    }

    static void tick(Minecraft client) {
        Camera camera = client.gameRenderer.getMainCamera();
        if (client.player == null
                || client.getCameraEntity() != client.player
                || camera.getEntity() != client.player
                || !client.options.getCameraType().isFirstPerson()
                || client.isPaused()
                || client.screen != null) {
            // Clearing owner means the next valid tick treats its previous positions as stale and
            // leaves the offsets at zero instead of leading from an old frame.
            owner = null;
            rightOffset = leftOffset = Vec3.ZERO;
            return;
        }
        Vec3 eyes = camera.getPosition();
        Vec3 look = new Vec3(camera.getLookVector());
        // Both contact points use a zero origin, so comparing them between ticks measures only the
        // look- and yaw-dependent hand offset, apart from camera translation.
        Vec3 right = ParryImpact.contactPoint(Vec3.ZERO, look, camera.getYRot(), true);
        Vec3 left = ParryImpact.contactPoint(Vec3.ZERO, look, camera.getYRot(), false);
        // Lead the contact point by the recent camera and hand motion so first-person bursts stay on the hand.
        if (owner == client.player) {
            // Example: eyes moving 1.0 block and the right hand offset moving 0.2 in one tick give
            // a right lead of 0.35 + 0.05 = 0.4 along that motion.
            Vec3 movement = eyes.subtract(previousEyes).scale(0.35);
            rightOffset = movement.add(right.subtract(previousRight).scale(0.25));
            leftOffset = movement.add(left.subtract(previousLeft).scale(0.25));
        } else {
            // The first valid tick for this player has no previous values to compare, so no lead
            // is applied.
            rightOffset = leftOffset = Vec3.ZERO;
        }
        owner = client.player;
        previousEyes = eyes;
        previousRight = right;
        previousLeft = left;
    }

    /**
     * Only the local player's own burst in an unpaused first-person view is shifted; every other
     * burst stays at its given contact point.
     */
    public static void spawn(ParryImpact.Burst burst) {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        if (level == null) {
            return;
        }
        Vec3 contact = burst.contact();
        if (client.player != null
                && burst.entityId() == client.player.getId()
                && owner == client.player
                && client.getCameraEntity() == owner
                && client.options.getCameraType().isFirstPerson()
                && !client.isPaused()
                && client.screen == null) {
            Vec3 offset = burst.rightArm() ? rightOffset : leftOffset;
            // 0.09 is 0.3 squared, so the lead is capped at length 0.3; an offset of (0.4, 0, 0)
            // becomes (0.3, 0, 0).
            if (offset.lengthSqr() > 0.09) {
                offset = offset.normalize().scale(0.3);
            }
            contact = contact.add(offset);
            Vec3 eyes = client.gameRenderer.getMainCamera().getPosition();
            // Casts a ray from the eyes to the shifted point so the lead cannot push the burst
            // through a wall.
            BlockHitResult obstruction = level.clip(new ClipContext(
                    eyes, contact, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.player));
            if (obstruction.getType() == HitResult.Type.BLOCK) {
                // On a block hit, the contact is set 0.04 back toward the eyes from the hit point,
                // keeping particles out of the block face.
                contact = obstruction.getLocation().subtract(contact.subtract(eyes).normalize().scale(0.04));
            }
        }
        // Every burst gets 48 hand sparks; handSparkVelocity receives the spark index together
        // with the level random.
        for (int spark = 0; spark < ParryImpact.HAND_SPARK_COUNT; spark++) {
            Vec3 velocity = ParryImpact.handSparkVelocity(spark, level.random);
            level.addParticle(
                    ParryMod.HAND_PARRY_PARTICLE.get(),
                    contact.x,
                    contact.y,
                    contact.z,
                    velocity.x,
                    velocity.y,
                    velocity.z);
        }
        level.addParticle(ParryMod.SPARK_FLASH.get(), contact.x, contact.y, contact.z, 0.0, 0.0, 0.0);
        // Iron sparks are added only for weapon parries and use the burst's look and yaw to shape
        // their velocities.
        if (burst.weapon()) {
            for (int spark = 0; spark < ParryImpact.SPARK_COUNT; spark++) {
                Vec3 velocity = ParryImpact.sparkVelocity(burst.look(), burst.yawDegrees(), spark, level.random);
                level.addParticle(
                        ParryMod.IRON_SPARK.get(),
                        contact.x,
                        contact.y,
                        contact.z,
                        velocity.x,
                        velocity.y,
                        velocity.z);
            }
        }
    }

    /**
     * Animated hand spark that keeps the spawn velocity and falls with a small random gravity;
     * opacity is handled in render.
     */
    private static final class HandParryParticle extends SimpleAnimatedParticle {

        private HandParryParticle(
                ClientLevel level,
                double x,
                double y,
                double z,
                double vx,
                double vy,
                double vz,
                SpriteSet sprites) {
            super(level, x, y, z, sprites, 0.35F);
            xd = vx;
            yd = vy;
            zd = vz;
            gravity = 0.35F + random.nextFloat() * 0.1F;
            friction = 0.92F;
            lifetime = 48 + random.nextInt(7);
            quadSize = 0.045F + random.nextFloat() * 0.015F;
            setSize(quadSize, quadSize);
            setSpriteFromAge(sprites);
        }

        @Override
        public void render(VertexConsumer buffer, Camera camera, float partialTick) {
            // Fully opaque for the first 20% of life, then a smoothstep fade to zero; at progress
            // 0.6, fade is 0.5 and alpha is 1 - 0.25 * 2 = 0.5.
            float progress = Mth.clamp((age + partialTick) / lifetime, 0.0F, 1.0F);
            float fade = Mth.clamp((progress - 0.2F) / 0.8F, 0.0F, 1.0F);
            alpha = 1.0F - fade * fade * (3.0F - 2.0F * fade);
            super.render(buffer, camera, partialTick);
        }
    }

    private static final class IronSparkParticle extends TextureSheetParticle {

        private final SpriteSet sprites;
        /**
         * Last four positions, oldest first; render interpolates between neighbours to draw three
         * segments.
         */
        private final Vec3[] trail;
        /**
         * Latched once the spark touches water; it then runs through sprite frames and glow three
         * times faster.
         */
        private boolean enteredWater;

        private IronSparkParticle(
                ClientLevel level,
                double x,
                double y,
                double z,
                double vx,
                double vy,
                double vz,
                SpriteSet sprites) {
            super(level, x, y, z);
            this.sprites = sprites;
            Vec3 origin = new Vec3(x, y, z);
            // All entries start at the spawn point, so the first frames have zero trail length and
            // render falls back to a plain quad.
            trail = new Vec3[]{origin, origin, origin, origin};
            // Each axis gets a jitter in [-0.075, 0.075), since (r * 3 - 1.5) * 0.05 spans that
            // range.
            xd = vx + (random.nextDouble() * 3.0 - 1.5) * 0.05;
            yd = vy + (random.nextDouble() * 3.0 - 1.5) * 0.05;
            zd = vz + (random.nextDouble() * 3.0 - 1.5) * 0.05;
            gravity = 0.95F + random.nextFloat() * 0.05F;
            // Friction 1.0 leaves speed undamped in air; only gravity, water and bounces change
            // it.
            friction = 1.0F;
            // Lifetime is 4 to 12 ticks.
            lifetime = 4 + random.nextInt(9);
            quadSize = random.nextBoolean() ? 0.025F : 0.03F;
            setSize(quadSize, quadSize);
            setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            // super.tick removes the spark when its life ends; the trail and flashes are skipped
            // from then on.
            if (removed) {
                return;
            }
            // Shifts the trail one step older and appends the position reached this tick.
            System.arraycopy(trail, 1, trail, 0, trail.length - 1);
            trail[trail.length - 1] = new Vec3(x, y, z);
            if (level.getFluidState(BlockPos.containing(x, y, z)).is(FluidTags.WATER)) {
                enteredWater = true;
                // Water damping applies on every tick spent in water, while the flag alone stays
                // set after leaving it.
                xd *= 0.93;
                yd *= 0.93;
                zd *= 0.93;
            }
            setSpriteFromAge(sprites);
            float progress = (float) age / lifetime;
            // The first test fires with probability 0.2 - progress, about 0.2 at birth and never
            // after 20% of life; the second adds a 1% chance while speed squared exceeds 0.001.
            if (random.nextFloat() > progress + 0.8F
                    || random.nextFloat() < 0.01F && xd * xd + yd * yd + zd * zd > 0.001) {
                // Uses the second-oldest stored position, so the flash appears a little behind the
                // spark's current position.
                Vec3 flashPosition = trail[trail.length - 3];
                level.addParticle(
                        ParryMod.SPARK_FLASH.get(),
                        flashPosition.x,
                        flashPosition.y,
                        flashPosition.z,
                        0.0,
                        0.0,
                        0.0);
            }
        }

        @Override
        public void setSpriteFromAge(SpriteSet sprites) {
            if (!removed) {
                // Age is tripled after water contact and clamped to lifetime so the frame index
                // stays inside the sprite range.
                setSprite(sprites.get(Mth.clamp(age * (enteredWater ? 3 : 1), 0, lifetime), lifetime));
            }
        }

        // Bounces off blocks instead of stopping.
        public void move(double dx, double dy, double dz) {
            Vec3 actual = Entity.collideBoundingBox(
                    null,
                    new Vec3(dx, dy, dz),
                    getBoundingBox(),
                    level,
                    List.of());
            setBoundingBox(getBoundingBox().move(actual));
            setLocationFromBoundingbox();
            if (Math.abs(actual.x - dx) > 1.0E-7) {
                xd = -dx * 0.8;
            }
            if (Math.abs(actual.y - dy) > 1.0E-7) {
                yd = -dy * 0.8;
            }
            if (Math.abs(actual.z - dz) > 1.0E-7) {
                zd = -dz * 0.8;
            }
            onGround = false;
        }

        public int getLightColor(float partialTick) {
            // Uses the same sped-up age as the sprite, so glow fades in step with the frames.
            int adjusted = Mth.clamp(age * (enteredWater ? 3 : 1), 0, lifetime);
            // Glow falls linearly from 15 to 0 over life; at 40% of life it is (int) (0.6 * 15) =
            // 9.
            int glow = Mth.clamp((int) ((1.0F - (float) adjusted / lifetime) * 15.0F), 0, 15);
            BlockPos pos = BlockPos.containing(x, y, z);
            int block = Math.max(level.getBrightness(LightLayer.BLOCK, pos), glow);
            int sky = level.getBrightness(LightLayer.SKY, pos);
            // Packs sky light into bits 20 and up and block light into bits 4 and up, the packed
            // light layout the vertex writer expects.
            return (sky << 20) | (block << 4);
        }

        @Override
        public void render(VertexConsumer buffer, Camera camera, float partialTick) {
            // Interpolates each trail point toward its newer neighbour so the ribbon moves
            // smoothly between ticks.
            Vec3 tail = trail[0].lerp(trail[1], partialTick);
            Vec3 middle = trail[1].lerp(trail[2], partialTick);
            Vec3 head = trail[2].lerp(trail[3], partialTick);
            // Fully opaque for the first half of life, then a smoothstep fade over the second
            // half.
            float fade = Mth.clamp(((age + partialTick) / lifetime - 0.5F) * 2.0F, 0.0F, 1.0F);
            alpha = 1.0F - fade * fade * (3.0F - 2.0F * fade);
            // A trail with no length has no direction for ribbons, so the default camera-facing
            // quad is drawn.
            if (tail.distanceToSqr(middle) + middle.distanceToSqr(head) < 1.0E-12) {
                super.render(buffer, camera, partialTick);
                return;
            }

            // Draw the trail as two crossed ribbons that taper toward the tail.
            Vec3 cameraPosition = camera.getPosition();
            Vec3 previousPoint = null;
            Vec3 previousSide = null;
            Vec3 previousCross = null;
            float previousAlpha = 0.0F;
            float previousV = getV1();
            int light = getLightColor(partialTick);
            for (int i = 0; i < trail.length - 1; i++) {
                Vec3 point = i == 0 ? tail : i == 1 ? middle : head;
                double segmentLength = previousPoint == null ? 0.0 : point.distanceTo(previousPoint);
                // Progress is 0 at the tail, 0.5 in the middle and 1 at the head, so width, alpha
                // and v taper to nothing at the tail.
                float progress = (float) i / (trail.length - 2);
                Vec3 before = previousPoint == null ? point : previousPoint;
                Vec3 after = i == 0 ? middle : head;
                Vec3 axis = after.subtract(before).normalize();
                // Guards a degenerate direction with a fallback axis so the cross products below
                // are defined.
                if (axis.lengthSqr() < 1.0E-8) {
                    axis = new Vec3(0.0, 1.0, 0.0);
                }
                // Side is perpendicular to the axis using world up, falling back to the x axis
                // when the segment is vertical.
                Vec3 side = axis.cross(new Vec3(0.0, 1.0, 0.0));
                if (side.lengthSqr() < 1.0E-8) {
                    side = axis.cross(new Vec3(1.0, 0.0, 0.0));
                }
                side = side.normalize();
                // Flipping a side that reverses direction keeps neighbouring edges matched so the
                // ribbon does not twist.
                if (previousSide != null && side.dot(previousSide) < 0.0) {
                    side = side.scale(-1.0);
                }
                // Cross is perpendicular to both axis and side, giving the second ribbon plane.
                Vec3 cross = axis.cross(side).normalize().scale(quadSize * progress);
                side = side.scale(quadSize * progress);
                float pointAlpha = alpha * progress;
                float v = Mth.lerp(progress, getV1(), getV0());

                // Needs a previous point and a non-zero segment to emit a quad; the first point
                // only seeds the previous values.
                if (previousPoint != null && segmentLength > 1.0E-6) {
                    Vec3 from = previousPoint.subtract(cameraPosition);
                    Vec3 to = point.subtract(cameraPosition);
                    // Each plane writes one quad, head edge first and then tail edge, with
                    // positions relative to the camera.
                    for (int plane = 0; plane < 2; plane++) {
                        Vec3 fromSide = plane == 0 ? previousSide : previousCross;
                        Vec3 toSide = plane == 0 ? side : cross;
                        ParryParticleVertex.write(buffer, to.add(toSide), getU0(), v, light, pointAlpha);
                        ParryParticleVertex.write(buffer, to.subtract(toSide), getU1(), v, light, pointAlpha);
                        ParryParticleVertex.write(buffer, from.subtract(fromSide), getU1(), previousV, light, previousAlpha);
                        ParryParticleVertex.write(buffer, from.add(fromSide), getU0(), previousV, light, previousAlpha);
                    }
                }
                previousPoint = point;
                previousSide = side;
                previousCross = cross;
                previousAlpha = pointAlpha;
                previousV = v;
            }
        }

        public AABB getRenderBoundingBox(float partialTick) {
            // Covers every trail point and the current position, inflated by the ribbon half-width
            // so the trail is not culled while still on screen.
            AABB bounds = new AABB(trail[0], new Vec3(x, y, z));
            for (Vec3 point : trail) {
                bounds = bounds.minmax(new AABB(point, point));
            }
            return bounds.inflate(quadSize);
        }

        public ParticleRenderType getRenderType() {
            // Translucent sorting is required for the alpha fades set in render.
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }

    private static final class SparkFlashParticle extends TextureSheetParticle {

        private static final float SIZE = 0.125F;

        private final SpriteSet sprites;
        /**
         * Age before the latest tick, used to interpolate size between ticks.
         */
        private int previousAge;

        private SparkFlashParticle(
                ClientLevel level,
                double x,
                double y,
                double z,
                double vx,
                double vy,
                double vz,
                SpriteSet sprites) {
            super(level, x, y, z);
            this.sprites = sprites;
            friction = 0.96F;
            // Keeps half the spawn velocity plus a per-axis jitter in [-0.105, 0.105).
            xd = vx * 0.5 + (random.nextDouble() * 3.0 - 1.5) * 0.07;
            yd = vy * 0.5 + (random.nextDouble() * 3.0 - 1.5) * 0.07;
            zd = vz * 0.5 + (random.nextDouble() * 3.0 - 1.5) * 0.07;
            // Lifetime is 3 to 6 ticks.
            lifetime = 3 + random.nextInt(4);
            quadSize = SIZE;
            setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            previousAge = age;
            super.tick();
            if (!removed) {
                setSpriteFromAge(sprites);
            }
        }

        public int getLightColor(float partialTick) {
            // Full brightness in both packed light fields, so flashes show even in darkness.
            return LightTexture.FULL_BRIGHT;
        }

        @Override
        public void render(VertexConsumer buffer, Camera camera, float partialTick) {
            // Size shrinks from SIZE toward half of it over life; at interpolated age 2 of 4 it is
            // 0.125 * 0.75.
            quadSize = SIZE * (0.5F + (1.0F - Mth.lerp(partialTick, previousAge, age) / lifetime) * 0.5F);
            super.render(buffer, camera, partialTick);
        }

        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
        }
    }
}
