// Stand-in for Minecraft's ParticleEngine: providers with sprite sets from assets/<ns>/particles/<name>.json, and the live particles.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** Live particles in the order they were added; removed ones leave on the next tick. */
    public final List<Particle> particles = new ArrayList<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(spritesOf(BuiltInRegistries.PARTICLE_TYPE.getKey(type))));
    }

    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, ClientLevel level, double x, double y, double z,
            double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        Particle particle = provider == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    public void add(Particle particle) {
        // A new particle joins the live list at once and with no cap here; Minecraft queues new
        // particles until its next tick and limits how many of each kind stay alive.
        particles.add(particle);
    }

    public void tick() {
        // A copy, because particles add others (flashes) while they tick.
        for (Particle particle : List.copyOf(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        for (Particle particle : particles) {
            particle.render(buffer, camera, partialTick);
        }
    }

    /** The frames named by the particle's json (each a textures/particle png), laid side by side on a one-row atlas. */
    private static SpriteSet spritesOf(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        List<TextureAtlasSprite> frames = new ArrayList<>();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing particle definition " + path);
            }
            List<JsonElement> textures = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("textures").asList();
            for (int i = 0; i < textures.size(); i++) {
                ResourceLocation texture = ResourceLocation.parse(textures.get(i).getAsString());
                String png = "assets/" + texture.getNamespace() + "/textures/particle/" + texture.getPath() + ".png";
                if (Thread.currentThread().getContextClassLoader().getResource(png) == null) {
                    throw new IllegalStateException("Missing particle texture " + png);
                }
                // Frames share one row in equal widths here, so with 4 frames the second spans u
                // 0.25 to 0.5 and each spans all of v; Minecraft places sprites by stitching its
                // atlas.
                frames.add(new TextureAtlasSprite(texture, (float) i / textures.size(), (i + 1f) / textures.size(), 0, 1));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
        return new SpriteSet() {
            @Override
            public TextureAtlasSprite get(int age, int lifetime) {
                return frames.get(age * (frames.size() - 1) / Math.max(1, lifetime));
            }

            @Override
            public TextureAtlasSprite get(RandomSource random) {
                return frames.get(random.nextInt(frames.size()));
            }
        };
    }
}
