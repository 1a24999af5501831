package dev.syratec.aop;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.minecraft.class_2960;

public final class FabricParryReloadListener extends ParryItemRules.ReloadListener
        implements IdentifiableResourceReloadListener {
    /**
     * Fabric needs a stable identifier to register and order this reload listener.
     */
    @Override
    public class_2960 getFabricId() {
        return ParryMod.id("parry");
    }
}
