/*
 * Puts Punchy's pose-handler clock under hit-stop control: each tick's delta argument is rewritten
 * on entry, and on exit the handler's current time may be moved to a value PunchyCompat computes.
 * The shadowed fields give direct access to the handler's time and pause state, and the exit hook
 * keeps expression time shifted in step with current time.
 */
package dev.syratec.aop.mixin.client;

import dev.syratec.aop.client.PunchyCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import punchy.client.animation.PoseHandler;

/**
 * Hooks Punchy's animation engine to the hit-stop system. All of the arithmetic
 * lives in {@link PunchyCompat}; this just routes the clock through it:
 * <ul>
 *   <li>adjust the animation delta before each tick,</li>
 *   <li>correct the animation time after each tick.</li>
 * </ul>
 *
 * <p>{@link Pseudo} because Punchy is optional and its class is only referenced
 * by name.
 */
@Pseudo
@Mixin(targets = "punchy.client.animation.PoseHandler", remap = false)
public abstract class PunchyPoseHandlerMixin {

    /**
     * Shadowed so the exit hook can read and overwrite the handler's private animation time.
     */
    @Shadow
    private float currentTime;

    @Shadow
    private float expressionTime;

    @Shadow
    private boolean paused;

    @Shadow
    private boolean frozen;

    /**
     * Replaces the tick's animation delta with the one {@link PunchyCompat}
     * allows, before the normal advance runs.
     */
    @ModifyVariable(method = "tick(FF)V", at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false)
    private float parry$holdAnimation(final float deltaSeconds) {
        // With argsOnly and ordinal 0, only the first float parameter, deltaSeconds, is replaced;
        // globalSpeed passes through unchanged.
        return PunchyCompat.animationDelta((PoseHandler) (Object) this, deltaSeconds);
    }

    /**
     * After the normal advance, moves the animation to the time
     * {@link PunchyCompat} reports, shifting the expression time by the same
     * amount. Skipped when paused or frozen.
     */
    @Inject(method = "tick(FF)V", at = @At("RETURN"), remap = false)
    private void parry$successJump(final float deltaSeconds, final float globalSpeed, final CallbackInfo callback) {
        if (this.paused || this.frozen) {
            return;
        }
        final float corrected = PunchyCompat.advanceSuccess((PoseHandler) (Object) this, deltaSeconds, this.currentTime);
        // If the tick left currentTime at 1.2 and PunchyCompat returns 1.5, expressionTime also
        // gains 0.3, keeping the two clocks the same distance apart.
        if (corrected != this.currentTime) {
            this.expressionTime += corrected - this.currentTime;
            this.currentTime = corrected;
        }
    }
}
