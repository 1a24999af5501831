/*
 * Scales the volume of artofparrying sounds by client config factors: injecting at the return of
 * getVolume, it reads the target's sound location and multiplies the already computed volume,
 * leaving other namespaces unchanged.
 */
package dev.syratec.aop.mixin.client;

import dev.syratec.aop.client.ParryClientConfig;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Multiplies the configured per-sound volume (see {@link ParryClientConfig}) onto
 * sounds in the {@code artofparrying} namespace.
 */
@Mixin(AbstractSoundInstance.class)
public abstract class AbstractSoundInstanceMixin {

    /**
     * Shadowed so the mixin can read the target instance's own location field.
     */
    @Shadow
    @Final
    protected ResourceLocation location;

    @Inject(method = "getVolume", at = @At("RETURN"), cancellable = true)
    private void parry$volume(CallbackInfoReturnable<Float> callback) {
        // Any other namespace returns early and keeps the original volume.
        if (!"artofparrying".equals(location.getNamespace())) {
            return;
        }

        // Paths other than block and parry_sound get factor 1.0, so their volume is unchanged.
        double configuredVolume = switch (location.getPath()) {
            case "block" -> ParryClientConfig.BLOCK_SOUND_VOLUME.get();
            case "parry_sound" -> ParryClientConfig.PARRY_SOUND_VOLUME.get();
            default -> 1.0;
        };

        // Example: a base volume of 0.8 with a configured 0.5 returns 0.4.
        callback.setReturnValue(callback.getReturnValueF() * (float) configuredVolume);
    }
}
