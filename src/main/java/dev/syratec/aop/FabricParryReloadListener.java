/*
 * Registers the parry item rules reload listener with Fabric, identified by the mod's "parry"
 * resource location.
 */
package dev.syratec.aop;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.minecraft.resources.ResourceLocation;

public final class FabricParryReloadListener extends ParryItemRules.ReloadListener
        implements IdentifiableResourceReloadListener {
    @Override
    public ResourceLocation getFabricId() {
        return ParryMod.id("parry");
    }
}
