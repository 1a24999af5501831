/*
 * Freezes the local player's swing during a parry hit-stop in two places: the tick-side swing
 * timer is skipped while ParryHitStop reports a hold, and the rendered swing progress is passed
 * through ParryHitStop on every read. Both hooks apply to every LivingEntity but act only on the
 * client's own player.
 */
package dev.syratec.aop.mixin.client;

import dev.syratec.aop.client.ParryHitStop;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Vanilla counterpart to the Punchy compat: stops the player's swing timer
 * while the hit-stop is holding.
 *
 * <p>Cancelling {@code #updateSwingTime} at its start keeps {@code attackAnim}
 * from advancing for as long as the hold lasts.
 */
@Mixin(LivingEntity.class)
public abstract class ParrySwingMixin {

    @Inject(method = "updateSwingTime()V", at = @At("HEAD"), cancellable = true)
    private void parry$holdSwing(final CallbackInfo callback) {
        final Minecraft mc = Minecraft.getInstance();
        // The identity check limits the effect to the local player; other entities never match,
        // nor does anything while the client has no player.
        if ((Object) this == mc.player && ParryHitStop.isHolding()) {
            callback.cancel();
        }
    }

    /**
     * Passes the player's rendered swing progress through {@link ParryHitStop}.
     *
     * <p>{@code #getAttackAnim(float)} interpolates with {@code partialTick} every
     * frame, so stopping the swing timer alone does not fix the rendered value;
     * it is replaced at this read instead.
     */
    @Inject(method = "getAttackAnim(F)F", at = @At("RETURN"), cancellable = true)
    private void parry$holdRenderedSwing(final float partialTick, final CallbackInfoReturnable<Float> callback) {
        final Minecraft mc = Minecraft.getInstance();
        if ((Object) this == mc.player) {
            // This filter runs whether or not a hold is active, so any holding logic for the
            // rendered value lies in ParryHitStop.swing.
            callback.setReturnValue(ParryHitStop.swing(callback.getReturnValue()));
        }
    }
}
