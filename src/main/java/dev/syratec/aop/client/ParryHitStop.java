/*
 * Freezes the render-only swing value for a short hold after a parry. swing records each progress
 * value while idle and returns the snapshot taken by trigger while holding. The hold length is
 * ParryFlashTiming's damage-scaled holdSeconds, counted in wall-clock time from trigger. isHolding
 * and animationDelta call tick first, so the hold ends at once if the player changes, dies,
 * switches dimension, becomes a spectator, opens a screen, pauses, stops being the camera or turns
 * the setting off.
 */
package dev.syratec.aop.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Briefly freezes the local player's render-only swing after a parry. */
public final class ParryHitStop {
    private static LocalPlayer owner;
    private static long startedAt;
    private static double holdSeconds;
    private static float lastSwing;
    private static float heldSwing;

    private ParryHitStop() {
    }

    static void trigger(float damage) {
        var minecraft = Minecraft.getInstance();
        if (!ParryClientConfig.HIT_STOP_ENABLED.get() || minecraft.player == null
                || minecraft.getCameraEntity() != minecraft.player || !minecraft.player.isAlive()
                || minecraft.player.isSpectator()
                || minecraft.screen != null
                || minecraft.isPaused()) return;
        owner = minecraft.player;
        // The frozen value is the last progress that swing recorded outside a hold, not a value
        // read from the player.
        heldSwing = lastSwing;
        holdSeconds = ParryFlashTiming.forDamage(damage).holdSeconds();
        startedAt = System.nanoTime();
    }

    static void tick(Minecraft minecraft) {
        if (owner != null && (owner != minecraft.player || owner.level() != minecraft.level
                || !owner.isAlive() || owner.isSpectator() || minecraft.getCameraEntity() != owner
                || minecraft.screen != null || minecraft.isPaused()
                || !ParryClientConfig.HIT_STOP_ENABLED.get())) {
            owner = null;
        }
    }

    public static boolean isHolding() {
        var minecraft = Minecraft.getInstance();
        tick(minecraft);
        // The owner can stay set after the hold; this wall-clock comparison is what ends it.
        return owner != null && (System.nanoTime() - startedAt) / 1_000_000_000.0 < holdSeconds;
    }

    /**
     * Returns the held swing during a hold. Outside of the hold window the current value is
     * recorded, so the next hold freezes on the latest swing.
     */
    public static float swing(float progress) {
        if (isHolding()) return heldSwing;
        lastSwing = progress;
        return progress;
    }

    /**
     * Removes the part of this frame's delta that falls inside the hold, so animations do not
     * advance while the swing is frozen.
     */
    public static float animationDelta(float frameDelta) {
        tick(Minecraft.getInstance());
        // Treats frameDelta as seconds on the same clock as the hold.
        if (owner == null || frameDelta <= 0) return frameDelta;
        double elapsed = (System.nanoTime() - startedAt) / 1_000_000_000.0;
        // Subtracts the overlap between this frame and the hold window [0, holdSeconds]. For
        // example, with hold 0.05, elapsed 0.06 and frameDelta 0.02, 0.01 of the frame was held
        // and 0.01 is returned. Once the hold is over, the overlap is 0 and the full delta passes
        // through.
        double heldBeforeFrame = Math.max(0, elapsed - frameDelta);
        double heldDuringFrame = Math.max(0, Math.min(elapsed, holdSeconds) - heldBeforeFrame);
        return (float) Math.max(0, frameDelta - heldDuringFrame);
    }
}
