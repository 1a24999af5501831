/*
 * Exposes the private `getFov` method of GameRenderer. Callers cast a GameRenderer to this
 * interface to call it.
 */
package dev.syratec.aop.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(GameRenderer.class)
public interface GameRendererAccessor {
    @Invoker("getFov")
    double parry$getFov(Camera camera, float partialTick, boolean adjustForEffects);
}
