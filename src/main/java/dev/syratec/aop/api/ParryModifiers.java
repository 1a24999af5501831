/*
 * Combines a parry's base cooldown, window and refund flag with changes from accessories. Additive
 * bonuses and multipliers build up separately and are combined only when cooldownTicks or
 * windowTicks is read, so a bonus added after a multiplier is still scaled by it. The enabled and
 * refund flags and every damage rule are passed to ParryPermission with a priority. canBlock
 * evaluates the rules against one damage source.
 */
package dev.syratec.aop.api;

import dev.syratec.aop.ParryPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;

/**
 * Collects the parry modifications of all equipped accessories.
 * Flags and damage rules are resolved by their priority.
 */
public final class ParryModifiers {
    private final double baseCooldown;
    private final double baseWindow;
    private double cooldownBonus;
    private double windowBonus;
    private double cooldownMultiplier = 1.0;
    private double windowMultiplier = 1.0;
    private double knockbackMultiplier = 1.0;
    private final ParryPermission enabled = new ParryPermission();
    private final ParryPermission refund = new ParryPermission();
    private final List<DamageRule> damageRules = new ArrayList<>();

    public ParryModifiers(int cooldownTicks, int windowTicks, boolean refundCooldown) {
        this.baseCooldown = cooldownTicks;
        this.baseWindow = windowTicks;
        // The item's own refund setting is registered at the lowest int priority.
        this.refund.accept(refundCooldown, Integer.MIN_VALUE);
    }

    public void addCooldownTicks(double ticks) { cooldownBonus += finite(ticks); }
    public void multiplyCooldown(double multiplier) { cooldownMultiplier *= factor(multiplier); }
    public void addWindowTicks(double ticks) { windowBonus += finite(ticks); }
    public void multiplyWindow(double multiplier) { windowMultiplier *= factor(multiplier); }
    public void multiplyKnockback(double multiplier) { knockbackMultiplier *= factor(multiplier); }

    public void setEnabled(boolean value, int priority) { enabled.accept(value, priority); }
    public void setRefundCooldown(boolean value, int priority) { refund.accept(value, priority); }

    /** Allows or denies every damage source by the predicate's result, at the given priority. */
    public void setDamageRule(Predicate<DamageSource> allowed, int priority) {
        damageRules.add(new DamageRule(Objects.requireNonNull(allowed), priority, false, false));
    }

    /** Allows matching damage at the given priority; other damage is unaffected. */
    public void allowDamage(Predicate<DamageSource> matches, int priority) {
        damageRules.add(new DamageRule(Objects.requireNonNull(matches), priority, true, true));
    }

    /** Denies matching damage at the given priority; other damage is unaffected. */
    public void denyDamage(Predicate<DamageSource> matches, int priority) {
        damageRules.add(new DamageRule(Objects.requireNonNull(matches), priority, true, false));
    }

    public int cooldownTicks() {
        return ticks(baseCooldown, cooldownBonus, cooldownMultiplier, 0);
    }

    public int windowTicks() {
        return ticks(baseWindow, windowBonus, windowMultiplier, 1);
    }

    public boolean isEnabled() { return enabled.isEnabled(); }
    public boolean refundCooldown() { return refund.isEnabled(); }
    /**
     * Base strength 1.2 is scaled and capped at 64, so a multiplier of 2 gives 2.4. Multipliers
     * are nonnegative, so the result never drops below zero.
     */
    public double knockbackStrength() { return Math.min(1.2 * knockbackMultiplier, 64.0); }

    public boolean canBlock(DamageSource source) {
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            return false;
        }

        // Each call builds a fresh permission, so every source is judged from the stored rules
        // alone.
        var evaluated = new ParryPermission();
        for (DamageRule rule : damageRules) {
            boolean matches = rule.predicate.test(source);
            // setDamageRule entries always vote with their predicate result. allowDamage and
            // denyDamage entries vote only when their predicate matches, with a fixed allow or
            // deny. For a fire source, denyDamage(fire, 5) plus setDamageRule(s -> true, 0) pass
            // both a deny at 5 and an allow at 0.
            if (!rule.matchOnly || matches) {
                evaluated.accept(rule.matchOnly ? rule.allow : matches, rule.priority);
            }
        }
        // The enabled flag must hold as well; out-of-world damage was already refused above,
        // whatever the rules say.
        return isEnabled() && evaluated.isEnabled();
    }

    private static int ticks(double base, double bonus, double multiplier, int min) {
        // Base 100, bonus -20 and multiplier 0.5 give 40. A negative result such as (10 - 30) * 1
        // clamps to the minimum: 0 ticks for the cooldown and 1 for the window.
        double result = (base + bonus) * multiplier;
        // NaN comes from a zero sum times a multiplier that has overflowed to infinity, or from an
        // infinite sum times zero. The base alone is then clamped.
        if (Double.isNaN(result)) {
            result = base;
        }
        return (int) Math.max(min, Math.min(72000.0, result));
    }

    private static double finite(double value) {
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException("Parry modifier must be finite");
        }
        return value;
    }

    private static double factor(double value) {
        // Zero passes, so a multiplier of 0 drives the value to its clamped minimum.
        if (finite(value) < 0.0) {
            throw new IllegalArgumentException("Parry multiplier must be nonnegative");
        }
        return value;
    }

    private record DamageRule(Predicate<DamageSource> predicate, int priority, boolean matchOnly, boolean allow) {}
}
