// Stand-in for PlayerAnimator's PlayerAnimationRegistry: every assets/<ns>/player_animation/*.json of the
// mod's resources, keyed as the game keys them: <ns> and the lowercased "name" written inside the file.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.layered.IAnimation;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public final class PlayerAnimationRegistry {
    private static Map<ResourceLocation, IPlayable> animations;

    /** The animation under this id, or null when none was loaded under it. */
    public static synchronized IPlayable getAnimation(ResourceLocation id) {
        if (animations == null) animations = load();
        return animations.get(id);
    }

    private static Map<ResourceLocation, IPlayable> load() {
        Map<ResourceLocation, IPlayable> loaded = new HashMap<>();
        Path mod = ResourceManager.modResources();
        if (mod == null) return loaded;
        new ResourceManager(Map.of("mod_resources", mod), "assets")
                .listResources("player_animation", file -> file.getPath().endsWith(".json"))
                .forEach((file, resource) -> {
                    try (Reader in = resource.openAsReader()) {
                        JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                        JsonObject emote = json.getAsJsonObject("emote");
                        // An emote ends at its stopTick (after the fade out), or at its endTick without one.
                        int length = (emote.has("stopTick") ? emote.get("stopTick") : emote.get("endTick")).getAsInt();
                        String name = json.get("name").getAsString().toLowerCase(Locale.ROOT);
                        loaded.put(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), name), () -> new Playback(length));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
        return loaded;
    }

    /** One playback, active for length client ticks. */
    private static final class Playback implements IAnimation {
        private final int length;
        private int tick;

        Playback(int length) {
            this.length = length;
        }

        @Override
        public boolean isActive() {
            return tick < length;
        }

        @Override
        public void tick() {
            if (tick < length) tick++;
        }
    }
}
