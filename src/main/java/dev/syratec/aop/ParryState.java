/*
 * Tracks one player's parry with two countdowns and two flags. activate starts a window and a
 * cooldown, and tick counts both down. awaitConfirmation holds an active parry until parry or
 * cancelConfirmation settles it. parry ends the window early and can refund the cooldown.
 * consumeCooldownUpdate reports each cooldown change once, so a caller can sync only when the
 * cooldown moved.
 */
package dev.syratec.aop;

/**
 * Per-player parry bookkeeping: the active parry window, the cooldown and
 * whether a parry is waiting for confirmation.
 */
public final class ParryState {
    private int activeTicks;
    private ParryItemRules.Activation activation;
    private int cooldownTicks;
    private int cooldownDuration;
    private boolean cooldownChanged;
    private boolean awaitingConfirmation;
    /**
     * Starts at the lowest long so the same-tick check cannot block the first activation.
     */
    private long lastActivationTick = Long.MIN_VALUE;

    public ParryItemRules.Activation activation() {
        return activation;
    }

    public void activation(ParryItemRules.Activation activation) {
        this.activation = activation;
    }

    public boolean activate(int window, int cooldown, long gameTime) {
        // The game-time check refuses a second activation in the same tick, which matters when the
        // cooldown is zero.
        if (awaitingConfirmation || cooldownTicks > 0 || lastActivationTick == gameTime) {
            return false;
        }

        // The window is at least one tick and the cooldown at least zero, so activate(0, -5, t)
        // gives one active tick and no cooldown.
        activeTicks = Math.max(1, window);
        cooldownTicks = Math.max(0, cooldown);
        // Keeps the full length from activation; a refund clears only the remaining ticks.
        cooldownDuration = cooldownTicks;
        cooldownChanged = true;
        lastActivationTick = gameTime;
        return true;
    }

    public boolean isActive() {
        return activeTicks > 0 && !awaitingConfirmation;
    }

    public boolean awaitConfirmation() {
        if (!isActive()) {
            return false;
        }

        awaitingConfirmation = true;
        return true;
    }

    public void cancelConfirmation() {
        awaitingConfirmation = false;
    }

    public boolean parry(boolean refundCooldown) {
        // A parry still succeeds while awaiting confirmation, even after tick has run the window
        // out.
        if (!isActive() && !awaitingConfirmation) {
            return false;
        }

        activeTicks = 0;
        awaitingConfirmation = false;
        if (refundCooldown) {
            cooldownTicks = 0;
            cooldownChanged = true;
        }
        return true;
    }

    public void tick() {
        if (activeTicks > 0) {
            activeTicks--;
        }

        if (cooldownTicks > 0) {
            cooldownTicks--;
            // Flags an update each time the remaining ticks reach a multiple of 20, so a 45-tick
            // cooldown flags at 40, 20 and 0.
            if (cooldownTicks % 20 == 0) {
                cooldownChanged = true;
            }
        }
    }

    public int cooldownTicks() {
        return cooldownTicks;
    }

    public int cooldownDuration() {
        return cooldownDuration;
    }

    public boolean consumeCooldownUpdate() {
        boolean changed = cooldownChanged;
        cooldownChanged = false;
        return changed;
    }

    public ParryState copy() {
        ParryState copy = new ParryState();
        copy.activeTicks = activeTicks;
        copy.cooldownTicks = cooldownTicks;
        copy.cooldownDuration = cooldownDuration;
        // The copy has no activation, is not awaiting confirmation, and reports a pending cooldown
        // update on its first consume.
        copy.cooldownChanged = true;
        copy.lastActivationTick = lastActivationTick;
        return copy;
    }
}
