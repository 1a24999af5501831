/*
 * Answers the base plugin's mod-presence check from FML's loading mod list.
 */
package dev.syratec.aop.mixin;

import net.neoforged.fml.loading.FMLLoader;

/**
 * Enables a mixin only when the mod it hooks is present, checked against
 * FML's loading mod list.
 */
public final class ParryMixinPlugin extends OptionalMixinPlugin {

    @Override
    protected boolean isModLoaded(String modId) {
        // A null file lookup means no mod file has this id, which reads as not loaded.
        return FMLLoader.getLoadingModList().getModFileById(modId) != null;
    }
}
