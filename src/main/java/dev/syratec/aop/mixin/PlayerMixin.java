package dev.syratec.aop.mixin;

import dev.syratec.aop.ParryPendingDamage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(Player.class)
public abstract class PlayerMixin {
    /**
     * A held hit was scaled by difficulty when it first arrived, so its replay is not scaled
     * again.
     */
    @Redirect(method = "hurt", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/damagesource/DamageSource;scalesWithDifficulty()Z"))
    private boolean parry$scaleOnce(DamageSource source) {
        return source.scalesWithDifficulty()
                && !((Object) this instanceof ServerPlayer player && ParryPendingDamage.isReplaying(player));
    }
}
