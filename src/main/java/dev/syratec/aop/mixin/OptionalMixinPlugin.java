/*
 * Keeps the mixins that target optional mods from applying when those mods are absent. Their
 * targets are then missing, and with defaultRequire 1 an unapplied injector would fail the load.
 */
package dev.syratec.aop.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Gates optional-mod mixins on a mod-presence check that subclasses supply. */
public abstract class OptionalMixinPlugin implements IMixinConfigPlugin {
    private static final String CLIENT = "dev.syratec.aop.mixin.client.";

    /** Left abstract so the check can come from whatever loader state the platform offers. */
    protected abstract boolean isModLoaded(String modId);

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (mixinClassName.equals(CLIENT + "CameraSystemMixin")) return isModLoaded("cameraoverhaul");
        if (mixinClassName.equals(CLIENT + "PunchyPoseHandlerMixin")) return isModLoaded("punchy");
        return true;
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        // Null keeps the refmap named in the mixin config, if any.
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
