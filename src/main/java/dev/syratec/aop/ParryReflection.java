/*
 * Sends a parried hit back to its living attacker as player-attack damage scaled by
 * reflectMultiplier. A thread-local flag is set during that hurt call, so a reflection triggered
 * inside it stops at the isReflecting check.
 */
package dev.syratec.aop;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ParryReflection {
    private static final ThreadLocal<Boolean> REFLECTING = ThreadLocal.withInitial(() -> false);

    private ParryReflection() {}

    public static boolean isReflecting() {
        return REFLECTING.get();
    }

    public static void reflect(ServerPlayer player, DamageSource source, float damage, ParryProfile profile) {
        if (!profile.reflect() || isReflecting() || !Float.isFinite(damage) || damage <= 0
                || !(source.getEntity() instanceof LivingEntity attacker) || attacker == player || !attacker.isAlive()) {
            return;
        }
        // Clamped to the float range; for example, damage 4 with multiplier 1.5 gives 6.
        float amount = (float)Math.min(Float.MAX_VALUE, damage * profile.reflectMultiplier());
        // A multiplier of 0 yields 0 and skips the hit.
        if (amount <= 0) return;
        REFLECTING.set(true);
        try {
            attacker.hurt(player.damageSources().playerAttack(player), amount);
        } finally {
            // remove rather than set, so the next get returns the initial false.
            REFLECTING.remove();
        }
    }
}
