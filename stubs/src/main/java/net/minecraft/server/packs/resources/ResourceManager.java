// Stand-in for Minecraft's ResourceManager: the data/ (server) or assets/ (client) folders of packs,
// later packs overriding earlier ones file by file.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * A concrete class that reads pack folders from disk; in the game, ResourceManager is an
 * interface.
 */
public class ResourceManager {
    /** Each pack's id and root folder (the one holding data/ or assets/). */
    private final Map<String, Path> packs;
    private final String type;

    public ResourceManager(Map<String, Path> packs) {
        this(packs, "data");
    }

    public ResourceManager(Map<String, Path> packs, String type) {
        this.packs = new LinkedHashMap<>(packs);
        this.type = type;
    }

    /** The mod's own resources (the root holding META-INF/neoforge.mods.toml), or null when none is on the classpath. */
    public static Path modResources() {
        URL modFile = ClassLoader.getSystemResource("META-INF/neoforge.mods.toml");
        if (modFile == null) return null;
        try {
            URI uri = modFile.toURI();
            return uri.getScheme().equals("jar") ? jar(uri).getPath("/") : Path.of(uri.resolve(".."));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static FileSystem jar(URI uri) throws IOException {
        try {
            return FileSystems.getFileSystem(uri);
        } catch (FileSystemNotFoundException e) {
            return FileSystems.newFileSystem(uri, Map.of());
        }
    }

    /** Every file under <type>/<namespace>/<path>/ whose id passes the filter; the id keeps the path. */
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        packs.forEach((packId, root) -> {
            Path data = root.resolve(type);
            if (!Files.isDirectory(data)) return;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.toList()) {
                    Path folder = namespace.resolve(path);
                    if (!Files.isDirectory(folder)) continue;
                    try (Stream<Path> files = Files.walk(folder)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String relative = namespace.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.tryParse(
                                    namespace.getFileName().toString().replace("/", "") + ":" + relative);
                            if (id != null && filter.test(id)) found.put(id, new Resource(packId, file));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return found;
    }

    public List<String> packIds() {
        return List.copyOf(packs.keySet());
    }
}
