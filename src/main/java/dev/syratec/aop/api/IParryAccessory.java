package dev.syratec.aop.api;

import net.minecraft.world.damagesource.DamageSource;

/** Hooks for equipped items that change parry behaviour. */
public interface IParryAccessory {
    /**
     * Called for each equipped stack while modifiers are resolved; does nothing by default.
     */
    default void configureParry(ParryContext context, ParryModifiers modifiers) {}

    /**
     * Called for each resolved accessory after a successful parry.
     */
    default void onParrySuccess(ParryContext context, DamageSource damageSource) {}
}
