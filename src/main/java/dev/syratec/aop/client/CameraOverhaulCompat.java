/*
 * Adds a parry kick to the camera transform through CameraOverhaul. onSuccess captures the local
 * player, level and camera perspective as the owner, then restarts both the recoil and a fixed
 * 0.52-second impact timeline. advance moves them forward each frame, and apply turns them into
 * pitch, yaw and roll offsets. validateOwner runs first in every entry point and drops all state
 * once the player, level, perspective, camera entity or enablement changes. That way an effect
 * never carries into another world or view.
 */
package dev.syratec.aop.client;

import mirsario.cameraoverhaul.CameraOverhaul;
import mirsario.cameraoverhaul.configuration.Configuration;
import mirsario.cameraoverhaul.utilities.Transform;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;

/**
 * CameraOverhaul compatibility: adds the parry impulse and recoil to the camera.
 */
public final class CameraOverhaulCompat {
    private static final ParryRecoil RECOIL = new ParryRecoil();
    private static LocalPlayer owner;
    private static ClientLevel ownerLevel;
    private static CameraType ownerCameraType;
    /**
     * +1 for a right main arm and -1 for a left one, so the sideways yaw and roll lean toward the
     * main hand.
     */
    private static double armSign = 1;
    private static final double IMPACT_DURATION = 0.52;
    /**
     * Starting at the full duration marks the timeline as finished: t is 1, the fade-out envelope
     * is 0, and the profile adds nothing until a parry resets it to 0.
     */
    private static double impactTime = IMPACT_DURATION;

    private CameraOverhaulCompat() {
    }

    static void onSuccess() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !minecraft.player.isAlive() || minecraft.player.isSpectator()
                || minecraft.getCameraEntity() != minecraft.player || !enabled()) {
            return;
        }
        // Clears an owner that no longer matches before the new capture, so leftover recoil from
        // an old world or perspective is reset instead of continued.
        validateOwner();
        owner = minecraft.player;
        ownerLevel = minecraft.level;
        ownerCameraType = minecraft.options.getCameraType();

        armSign = owner.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        RECOIL.trigger(ParryClientConfig.DURATION.get());
        impactTime = 0;
        if (CameraOverhaul.camera != null) {
            CameraOverhaul.camera.notifyOfPlayerAction();
        }
    }

    static void tick() {
        // Called every client tick, so ownership is rechecked even when no frame calls advance or
        // apply.
        validateOwner();
    }

    public static void advance(double deltaTime) {
        if (!validateOwner() || Minecraft.getInstance().isPaused()) {
            return;
        }
        // NaN or infinite deltas are dropped so they cannot poison impactTime.
        if (!Double.isFinite(deltaTime)) return;
        // The delta is clamped to 0–0.05 s, so a long stall advances the effect by at most 50 ms;
        // it then passes through ParryHitStop.animationDelta before use.
        double dt = ParryHitStop.animationDelta((float) Math.max(0, Math.min(deltaTime, 0.05)));
        RECOIL.advance(dt);
        impactTime = Math.min(IMPACT_DURATION, impactTime + dt);
    }

    public static void apply(Transform transform) {
        if (!validateOwner() || transform == null) return;
        CameraType cameraType = Minecraft.getInstance().options.getCameraType();
        double scale = ParryClientConfig.INTENSITY.get()
                * (cameraType.isFirstPerson() ? 1 : ParryClientConfig.THIRD_PERSON_SCALE.get());
        // Mirrored perspectives flip the lateral sign so the lean stays on the same side on
        // screen.
        double side = armSign * (cameraType.isMirrored() ? -1 : 1);
        // A short, slightly asymmetric profile: brace, drive, recovery and a smooth settle.
        double t = Math.min(1, impactTime / IMPACT_DURATION);
        double brace = pulse(t, 0.09, 0.075);
        double drive = pulse(t, 0.20, 0.11);
        double recovery = pulse(t, 0.46, 0.17);
        double settle = pulse(t, 0.72, 0.15);
        double fadeIn = smoothstep(0, 0.055, t);
        double fadeOut = 1 - smoothstep(0.82, 1, t);
        // The envelope ramps in over the first 5.5% and out after 82%, so offsets start and end at
        // exactly zero.
        double envelope = fadeIn * fadeOut;
        brace *= envelope;
        drive *= envelope;
        recovery *= envelope;
        settle *= envelope;
        // The base recoil adds to the profile on all three axes.
        double base = RECOIL.sample() * scale * 0.35;
        // At t = 0.2: brace ≈ 0.116, drive = 1, recovery ≈ 0.096, settle ≈ 0 and envelope = 1,
        // giving pitch ≈ −1.8·0.116 − 7.5 + 3.8·0.096 ≈ −7.3.
        double pitch = -1.8 * brace - 7.5 * drive + 3.8 * recovery - 0.7 * settle;
        double yaw = -1.5 * brace + 5.5 * drive - 3.0 * recovery + 0.5 * settle;
        double roll = -2.0 * brace + 10.0 * drive - 5.0 * recovery + 0.8 * settle;
        // The recoil's pitch contribution changes sign in mirrored perspectives, while yaw and
        // roll get it through side.
        transform.eulerRot.x += pitch * scale + (cameraType.isMirrored() ? 1 : -1) * base;
        transform.eulerRot.y += side * (yaw * scale + 0.3 * base);
        transform.eulerRot.z += side * (roll * scale + 1.2 * base);
    }

    private static double pulse(double t, double center, double width) {
        // A Gaussian bump worth 1 at center and about 0.37 one width away.
        double x = (t - center) / width;
        return Math.exp(-x * x);
    }

    private static double smoothstep(double edge0, double edge1, double value) {
        // Hermite smoothstep clamped to 0..1; edge0 and edge1 must differ or the division is
        // undefined.
        double x = Math.max(0, Math.min(1, (value - edge0) / (edge1 - edge0)));
        return x * x * (3 - 2 * x);
    }

    private static boolean enabled() {
        return ParryClientConfig.ENABLED.get()
                && ParryClientConfig.INTENSITY.get() > 0
                && Configuration.get().general.enabled;
    }

    /**
     * Returns true only while a captured owner still matches the current client state; on any
     * mismatch it resets recoil and timeline and forgets the owner, so later calls return false
     * until the next onSuccess.
     */
    private static boolean validateOwner() {
        Minecraft minecraft = Minecraft.getInstance();
        if (owner == null) {
            return false;
        }
        if (minecraft.player != owner
                || minecraft.level != ownerLevel
                || minecraft.options.getCameraType() != ownerCameraType
                || !owner.isAlive()
                || owner.isSpectator()
                || minecraft.getCameraEntity() != owner
                || !enabled()) {
            RECOIL.reset();
            impactTime = IMPACT_DURATION;
            owner = null;
            ownerLevel = null;
            ownerCameraType = null;
            return false;
        }
        return true;
    }
}
