// Stand-in for PlayerAnimator's PlayerAnimationRegistry: animations from assets/<ns>/player_animation/<name>.json, id <ns>:<name>.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.layered.IAnimation;

import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, IPlayable> ANIMATIONS = new HashMap<>();

    /** The animation under this id, or null when no such file is on the classpath. */
    public static synchronized IPlayable getAnimation(ResourceLocation id) {
        return ANIMATIONS.computeIfAbsent(id, PlayerAnimationRegistry::load);
    }

    private static IPlayable load(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/player_animation/" + id.getPath() + ".json";
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            if (in == null) return null;
            JsonObject emote = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("emote");
            // An emote ends at its stopTick (after the fade out), or at its endTick without one.
            int length = (emote.has("stopTick") ? emote.get("stopTick") : emote.get("endTick")).getAsInt();
            return () -> new Playback(length);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
