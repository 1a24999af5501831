/*
 * Pins the numbers behind the parry effects: flash timing and its envelope, hit-stop trimming of
 * frame deltas, the recoil curve, sword animation timing, impact geometry, spark speeds and the
 * Impact packet's byte layout. Most checks are pure calls; the hit-stop test measures real time
 * with System.nanoTime and Thread.sleep, so its tolerance follows the measured uncertainty.
 */
package dev.syratec.aop.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.syratec.aop.Game;
import dev.syratec.aop.ParryImpact;
import dev.syratec.aop.ParryNetwork;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ParryMathTest {
    /**
     * Compares vectors by Euclidean distance within 1e-9 and builds the failure message only on
     * failure.
     */
    private static void near(Vec3 expected, Vec3 actual) {
        assertEquals(0, expected.distanceTo(actual), 1e-9, actual::toString);
    }

    @Test
    void flashTimingScalesWithDamageAndEases() {
        // Zero damage gives the base 0.045 s hold and 0.09 s fade, and negative damage is treated
        // the same.
        ParryFlashTiming none = ParryFlashTiming.forDamage(0);
        assertEquals(new ParryFlashTiming(0.045, 0.09), none);
        assertEquals(none, ParryFlashTiming.forDamage(-3));
        ParryFlashTiming twelve = ParryFlashTiming.forDamage(12);
        // At 12 damage the strength is 1 - e^-1 ≈ 0.632, so the hold is ≈ 0.0671 s and the fade ≈
        // 0.1153 s.
        double strength = 1 - Math.exp(-1);
        assertEquals(0.045 + 0.035 * strength, twelve.holdSeconds(), 1e-12);
        assertEquals(0.09 + 0.04 * strength, twelve.fadeSeconds(), 1e-12);
        assertTrue(ParryFlashTiming.forDamage(24).durationSeconds() > twelve.durationSeconds());
        // At very large damage the strength nears 1, so the duration nears 0.008 s rise + 0.08 s
        // hold + 0.13 s fade = 0.218 s.
        assertEquals(0.008 + 0.08 + 0.13, ParryFlashTiming.forDamage(1000).durationSeconds(), 1e-12);
        double fadeStart = 0.008 + twelve.holdSeconds();
        // The envelope is 0 before the start, 0.5 midway through the 0.008 s rise, 1 where the
        // fade begins, 0.5 halfway through the fade and 0 at the end.
        assertEquals(0, twelve.envelope(-0.001));
        assertEquals(0.5, twelve.envelope(0.004), 1e-6);
        assertEquals(1, twelve.envelope(fadeStart));
        assertEquals(0.5, twelve.envelope(fadeStart + twelve.fadeSeconds() / 2), 1e-6);
        assertEquals(0, twelve.envelope(twelve.durationSeconds()));
    }

    /** The frame [elapsed - delta, elapsed] loses its overlap with the hold [0, hold]; start brackets the trigger. */
    private static void assertHeldDelta(long startBefore, long startAfter, double hold, float delta) {
        // The call's moment is known only between two clock reads: early and late bound the time
        // since the trigger, and the tolerance is half their spread.
        double early = (System.nanoTime() - startAfter) / 1e9;
        float actual = ParryHitStop.animationDelta(delta);
        double late = (System.nanoTime() - startBefore) / 1e9;
        double elapsed = (early + late) / 2;
        // Example: with a 0.1 s frame ending 0.025 s after the trigger, the frame [-0.075, 0.025]
        // overlaps the hold by 0.025 s, so 0.075 is expected.
        double expected = delta - Math.max(0, Math.min(elapsed, hold) - Math.max(0, elapsed - delta));
        assertEquals(expected, actual, (late - early) / 2 + 1e-6, () -> "at " + elapsed);
    }

    @Test
    void hitStopTakesTheHeldPartOutOfFrameDeltas() throws InterruptedException {
        Game game = Game.start();
        // Before any trigger the delta passes through unchanged.
        assertEquals(0.02F, ParryHitStop.animationDelta(0.02F));
        double hold = ParryFlashTiming.forDamage(8).holdSeconds();
        long before = System.nanoTime();
        ParryHitStop.trigger(8);
        long after = System.nanoTime();
        // A negative delta is returned as is, even during a hold.
        assertEquals(-1F, ParryHitStop.animationDelta(-1F));
        // The sleeps add up to about 25, 65 and 175 ms after the trigger, sampling both frame
        // sizes at different points relative to the hold.
        for (int sleep : new int[] {25, 40, 110}) {
            Thread.sleep(sleep);
            assertHeldDelta(before, after, hold, 0.01F);
            assertHeldDelta(before, after, hold, 0.1F);
        }
        // Well after the hold, deltas are untouched again.
        assertEquals(0.1F, ParryHitStop.animationDelta(0.1F));
        ParryHitStop.trigger(8);
        // Turning HIT_STOP_ENABLED off stops a pending hit-stop from trimming, and leaving the
        // world further down drops one too.
        ParryClientConfig.HIT_STOP_ENABLED.set(false);
        assertEquals(0.1F, ParryHitStop.animationDelta(0.1F));
        ParryClientConfig.HIT_STOP_ENABLED.set(true);
        ParryHitStop.trigger(8);
        game.client.leaveWorld();
        assertEquals(0.1F, ParryHitStop.animationDelta(0.1F));
    }

    @Test
    void recoilRisesSwingsBackSettlesAndRetriggersContinuously() {
        ParryRecoil recoil = new ParryRecoil();
        assertEquals(0, recoil.sample());
        // A strength of zero or NaN is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> recoil.trigger(0));
        assertThrows(IllegalArgumentException.class, () -> recoil.trigger(Double.NaN));
        recoil.trigger(1);
        // Triggering does not move the sample at once; after 0.15 s at strength 1 it reaches its
        // peak of 1.
        assertEquals(0, recoil.sample());
        recoil.advance(0.15);
        assertEquals(1, recoil.sample(), 1e-9);
        // NaN and negative steps are ignored, so only the 0.4 s step counts and carries the sample
        // from 1 to the -0.16 backswing.
        recoil.advance(Double.NaN);
        recoil.advance(-1);
        recoil.advance(0.4);
        assertEquals(-0.16, recoil.sample(), 1e-9);
        // A retrigger starts from the current -0.16 without a jump, and at strength 0.5 the peak
        // comes after 0.5 × 0.15 = 0.075 s.
        recoil.trigger(0.5);
        assertEquals(-0.16, recoil.sample(), 1e-9);
        recoil.advance(0.5 * 0.15);
        assertEquals(1, recoil.sample(), 1e-9);
        // After 5 s the curve has settled to exactly 0, and reset in mid-rise also returns it to
        // 0.
        recoil.advance(5);
        assertEquals(0, recoil.sample());
        recoil.trigger(1);
        recoil.advance(0.1);
        recoil.reset();
        assertEquals(0, recoil.sample());
    }

    @Test
    void swordTimingScalesBySpeedAndJumpsToTheSuccessTime() {
        // The multiplier is speed / 1.6 clamped to [0.25, 4]: 0.8 gives 0.5, 0.1 gives 0.0625
        // raised to 0.25, 100 gives 62.5 cut to 4, and NaN gives 1.
        assertEquals(1F, SwordParryTiming.speedMultiplier(1.6));
        assertEquals(0.5F, SwordParryTiming.speedMultiplier(0.8));
        assertEquals(0.25F, SwordParryTiming.speedMultiplier(0.1));
        assertEquals(4F, SwordParryTiming.speedMultiplier(100));
        assertEquals(1F, SwordParryTiming.speedMultiplier(Double.NaN));
        SwordParryTiming.SuccessJump jump = new SwordParryTiming.SuccessJump();
        assertTrue(jump.begin(0.5, 2.0, 1.0));
        // The first 0.05 s step adds the frame's 0.05 plus half of a 0.73 jump; the second lands
        // on SUCCESS_TIME and ends the jump.
        assertEquals(0.5 + 0.05 + 0.73 / 2, jump.advance(0.05), 1e-9);
        assertEquals(SwordParryTiming.SUCCESS_TIME, jump.advance(0.05), 1e-9);
        assertFalse(jump.isActive());
        // A short clip ends the jump at its end; the ramp is capped by half the remaining time.
        assertTrue(jump.begin(0.9, 1.0, 4.0));
        assertEquals(1.0, jump.advance(1.0 / 80), 1e-9);
        assertFalse(jump.isActive());
        // A start of 1.4, a zero third argument or a negative start is refused, and a refused
        // begin leaves the jump inactive.
        assertFalse(jump.begin(1.4, 2.0, 1.0));
        assertFalse(jump.begin(0.5, 2.0, 0));
        assertFalse(jump.begin(-1, 2.0, 1));
        assertFalse(jump.isActive());
    }

    @Test
    void impactGeometryAndWireFormat() {
        Vec3 eyes = new Vec3(10, 65, -4);
        // The contact point lies 1.1 along the look direction whatever its length (2 here), 0.25
        // below the eyes and 0.18 to one side, with the side depending on yaw and the flag.
        near(eyes.add(-0.18, -0.25, 1.1), ParryImpact.contactPoint(eyes, new Vec3(0, 0, 2), 0, true));
        near(eyes.add(-1.1, -0.25, 0.18), ParryImpact.contactPoint(eyes, new Vec3(-1, 0, 0), 90, false));

        // Seed 7 makes the random parts repeatable; every sixth spark is faster, all go up and
        // forward, and the first and last head to opposite sides of x.
        RandomSource random = RandomSource.create(7);
        Vec3 look = new Vec3(0, 0, 1);
        for (int i = 0; i < ParryImpact.SPARK_COUNT; i++) {
            Vec3 v = ParryImpact.sparkVelocity(look, 0, i, random);
            double speed = v.length();
            assertTrue(i % 6 == 0 ? speed >= 0.52 && speed < 0.62 : speed >= 0.35 && speed < 0.47, i + ": " + speed);
            assertTrue(v.y > 0 && v.z > 0, v::toString);
            if (i == 0) assertTrue(v.x < -0.2, v::toString);
            if (i == ParryImpact.SPARK_COUNT - 1) assertTrue(v.x > 0.2, v::toString);
        }
        // Every fourth hand spark is faster; the first points almost straight up and the last
        // almost straight down.
        for (int i = 0; i < ParryImpact.HAND_SPARK_COUNT; i++) {
            Vec3 v = ParryImpact.handSparkVelocity(i, random);
            double speed = v.length();
            assertTrue(i % 4 == 0 ? speed >= 0.6 && speed < 0.95 : speed >= 0.15 && speed < 0.4, i + ": " + speed);
            if (i == 0) assertTrue(v.y > 0.9 * speed);
            if (i == ParryImpact.HAND_SPARK_COUNT - 1) assertTrue(v.y < -0.9 * speed);
        }

        ParryImpact.Burst burst = new ParryImpact.Burst(300, new Vec3(1, 2, 3), new Vec3(4, 5, 6), 7.5F, false, true);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ParryNetwork.Impact.CODEC.encode(buf, new ParryNetwork.Impact(burst));
        // 300 needs 2 VarInt bytes because it exceeds 127; six doubles take 48, the float 4 and
        // the two booleans 1 each, for 56 bytes.
        assertEquals(2 + 6 * 8 + 4 + 2, buf.readableBytes());
        // Decoding a copy leaves the original's reader index at 0 for the field-by-field reads
        // below: VarInt, the six doubles, the float, then the two booleans.
        assertEquals(burst, ParryNetwork.Impact.CODEC.decode(new RegistryFriendlyByteBuf(buf.copy())).burst());
        assertEquals(300, buf.readVarInt());
        assertEquals(1, buf.readDouble());
        buf.skipBytes(5 * 8);
        assertEquals(7.5F, buf.readFloat());
        assertFalse(buf.readBoolean());
        assertTrue(buf.readBoolean());
    }
}
