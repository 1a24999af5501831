// Stand-in for FancyModLoader's FMLLoader: the launch's settings and the mod load itself.
package net.neoforged.fml.loading;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class FMLLoader {
    private static Path gamePath = Path.of("run");
    private static Set<String> presentMods = Set.of();
    private static List<ModFile> modFiles;
    private static boolean loaded;

    /** A mod found on the class path by its META-INF/neoforge.mods.toml. */
    record ModFile(String modId, List<String> mixinConfigs, URL toml) {
    }

    private FMLLoader() {
    }

    static void configure(String args) {
        if (args == null) return;
        for (String arg : args.split(";")) {
            String[] kv = arg.split("=", 2);
            if (kv[0].equals("gameDir")) gamePath = Path.of(kv[1]);
            if (kv[0].equals("mods")) presentMods = kv[1].isBlank() ? Set.of() : Set.of(kv[1].split(","));
        }
    }

    static Set<String> presentMods() {
        return presentMods;
    }

    static synchronized List<ModFile> modFiles() {
        if (modFiles != null) return modFiles;
        List<ModFile> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
                CommentedConfig toml = TomlFormat.instance().createParser().parse(url);
                List<Config> mods = toml.get("mods");
                List<Config> mixins = toml.getOrElse("mixins", List.of());
                // Only the first [[mods]] entry of each toml becomes a mod here, though the real
                // format allows several per file.
                found.add(new ModFile(mods.get(0).get("modId"), mixins.stream().map(m -> m.<String>get("config")).toList(), url));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the mods' neoforge.mods.toml", e);
        }
        return modFiles = List.copyOf(found);
    }

    public static LoadingModList getLoadingModList() {
        return LoadingModList.INSTANCE;
    }

    // The host is one singleplayer game: client and integrated server in one JVM.
    public static Dist getDist() {
        return Dist.CLIENT;
    }

    public static Path getGamePath() {
        return gamePath;
    }

    /** The ids of the mods on the class path and of the optional mods the launch names. */
    static Set<String> modIds() {
        Set<String> ids = new TreeSet<>(presentMods);
        modFiles().forEach(m -> ids.add(m.modId()));
        return ids;
    }

    /** Constructs every mod on the class path and runs its registration and setup; later calls do nothing. */
    public static synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        for (ModFile mod : modFiles()) {
            try {
                load(mod);
            } catch (Exception e) {
                throw new IllegalStateException("Loading mod " + mod.modId() + " failed", e);
            }
        }
    }

    private static void load(ModFile mod) throws Exception {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(mod.modId(), modBus);
        ModList.get().add(container);
        List<ClassScan> classes = scan(mod.toml());
        for (ClassScan c : classes) {
            // Looks up only a public constructor taking exactly (IEventBus, ModContainer). The
            // real loader also accepts other sets of those parameters, with or without Dist. A mod
            // written for one of those fails here with NoSuchMethodException, which loadMods wraps
            // in an IllegalStateException.
            if (c.mod) Class.forName(c.name).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        }
        // Dist.CLIENT subscribers join too: this host is always the client side.
        for (ClassScan c : classes) {
            if (c.subscriber && c.client) (c.modBus ? modBus : NeoForge.EVENT_BUS).register(Class.forName(c.name));
        }
        modBus.post(new RegisterEvent());
        for (ModConfig config : container.getConfigs()) {
            // Every config type, SERVER included, is read at this point from config/ under the
            // game directory, for example run/config/<fileName> with the default gamePath. The
            // real loader reads SERVER configs from each world's serverconfig folder when a server
            // starts.
            config.spec().load(gamePath.resolve("config").resolve(config.fileName()));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        Minecraft minecraft = Minecraft.getInstance();
        modBus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        List<Runnable> work = new ArrayList<>();
        modBus.post(new FMLClientSetupEvent(work));
        // Queued work runs at once on this thread, before the next mod is loaded. The real loader
        // runs it only after every mod has handled client setup, and it also posts common setup,
        // which this stub never does.
        work.forEach(Runnable::run);
    }

    /** Reads the annotations of every class beside the toml without loading any of them. */
    private static List<ClassScan> scan(URL toml) throws Exception {
        URI uri = toml.toURI();
        Path root;
        if (uri.getScheme().equals("jar")) {
            try {
                root = FileSystems.newFileSystem(uri, Map.of()).getPath("/");
            } catch (FileSystemAlreadyExistsException e) {
                root = FileSystems.getFileSystem(uri).getPath("/");
            }
        } else {
            root = Path.of(uri).getParent().getParent();
        }
        List<ClassScan> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                try (InputStream in = Files.newInputStream(file)) {
                    ClassScan scan = new ClassScan();
                    new ClassReader(in).accept(scan, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    if (scan.mod || scan.subscriber) classes.add(scan);
                }
            }
        }
        return classes;
    }

    private static final class ClassScan extends ClassVisitor {
        String name;
        boolean mod;
        boolean subscriber;
        boolean modBus;
        boolean client = true;

        ClassScan() {
            super(Opcodes.ASM9);
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            this.name = name.replace('/', '.');
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            if (descriptor.equals("Lnet/neoforged/fml/common/Mod;")) mod = true;
            if (!descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) return null;
            subscriber = true;
            return new AnnotationVisitor(Opcodes.ASM9) {
                @Override
                public void visitEnum(String name, String descriptor, String value) {
                    if (name.equals("bus")) modBus = value.equals("MOD");
                }

                @Override
                public AnnotationVisitor visitArray(String name) {
                    if (!name.equals("value")) return null;
                    client = false;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visitEnum(String name, String descriptor, String value) {
                            if (value.equals("CLIENT")) client = true;
                        }
                    };
                }
            };
        }
    }
}
