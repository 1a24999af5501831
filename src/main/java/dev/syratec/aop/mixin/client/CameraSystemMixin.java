/*
 * Injects at the return of two CameraOverhaul camera-system methods so the compat layer gets each
 * update's elapsed time and then adjusts the finished transform. The two hooks share no state
 * here; any link between advancing and applying lives in CameraOverhaulCompat.
 */
package dev.syratec.aop.mixin.client;

import dev.syratec.aop.client.CameraOverhaulCompat;

import mirsario.cameraoverhaul.CameraContext;
import mirsario.cameraoverhaul.utilities.Transform;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes CameraOverhaul's camera system through {@link CameraOverhaulCompat}:
 * the compat state advances at the end of each camera update, and its impact
 * is applied to the camera transform once that has been modified.
 *
 * <p>{@link Pseudo} because CameraOverhaul is optional and its class is only
 * referenced by name.
 */
@Pseudo
@Mixin(targets = "mirsario.cameraoverhaul.CameraSystem", remap = false)
public abstract class CameraSystemMixin {

    /**
     * RETURN runs the advance after CameraOverhaul has finished its own update, passing on the
     * same delta time it received.
     */
    @Inject(method = "onCameraUpdate(Lmirsario/cameraoverhaul/CameraContext;D)V", at = @At("RETURN"), remap = false)
    private void parry$advance(final CameraContext context, final double deltaTime, final CallbackInfo callback) {
        CameraOverhaulCompat.advance(deltaTime);
    }

    @Inject(method = "modifyCameraTransform(Lmirsario/cameraoverhaul/utilities/Transform;)V", at = @At("RETURN"), remap = false)
    private void parry$impact(final Transform transform, final CallbackInfo callback) {
        // Running last puts the compat adjustment on top of whatever CameraOverhaul wrote into the
        // transform.
        CameraOverhaulCompat.apply(transform);
    }
}
