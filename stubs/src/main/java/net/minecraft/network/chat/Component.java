// Stand-in for Minecraft's Component: text that is literal or translated through
// assets/<namespace>/lang/en_us.json of every loaded mod and minecraft.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.ModList;

public interface Component {
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(() -> text);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(() -> {
            List<Object> values = new ArrayList<>();
            // Component arguments are flattened to plain text here, so their style is lost where
            // the game would keep it.
            for (Object arg : args) values.add(arg instanceof Component component ? component.getString() : arg);
            String pattern = Language.get(key);
            try {
                // Fills the pattern with String.format, so any Java conversion works here, while
                // the game's translations fill only %s and %1$s-style slots.
                return pattern == null ? key : String.format(pattern, values.toArray());
            } catch (RuntimeException e) {
                return pattern;
            }
        });
    }

    /** The en_us translations, read once from the classpath. */
    final class Language {
        private static Map<String, String> table;

        private Language() {
        }

        static synchronized String get(String key) {
            if (table == null) {
                table = new HashMap<>();
                List<String> namespaces = new ArrayList<>(ModList.get().ids());
                namespaces.add("minecraft");
                for (String namespace : namespaces) read("assets/" + namespace + "/lang/en_us.json");
            }
            return table.get(key);
        }

        private static void read(String path) {
            try {
                Enumeration<URL> files = ClassLoader.getSystemClassLoader().getResources(path);
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        json.entrySet().forEach(entry -> table.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Unreadable language file " + path, e);
            }
        }
    }
}
