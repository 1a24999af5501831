// Stand-in for FancyModLoader's launch: a Java agent that runs the mod's mixin configs through the real Mixin transformer.
package net.neoforged.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class LoaderAgent {
    private static final String[] SKIPPED = {"java/", "jdk/", "sun/", "org/spongepowered/", "org/objectweb/asm/",
            "net/neoforged/fml/loading/"};

    private LoaderAgent() {
    }

    /** Agent arguments: {@code gameDir=<path>;mods=id1,id2} (both optional). */
    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        FMLLoader.configure(args);
        // Parts of Mixin log through log4j-api, which has no backend here; its simple logger writes to stderr.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MixinBootstrap.init();
        for (FMLLoader.ModFile mod : FMLLoader.modFiles()) {
            mod.mixinConfigs().forEach(Mixins::addConfiguration);
        }
        // gotoPhase is package-private; without INIT and DEFAULT the configs are never selected.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = AgentMixinService.factory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || redefined != null) return null;
                for (String prefix : SKIPPED) {
                    if (name.startsWith(prefix)) return null;
                }
                AgentMixinService.LOADED.add(name.replace('/', '.'));
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // The JVM would swallow the error and define the class unmixed; the real loader
                    // stops the game, so the launch ends here (halt: exit could wait on this class's lock).
                    log("Transforming " + name + " failed: " + t);
                    t.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
        log("Mixin transformer installed; game dir " + FMLLoader.getGamePath() + ", mods " + FMLLoader.presentMods());
    }

    // stdout would corrupt Surefire's channel to its forked JVM.
    static void log(String message) {
        System.err.println("[loader] " + message);
    }
}
