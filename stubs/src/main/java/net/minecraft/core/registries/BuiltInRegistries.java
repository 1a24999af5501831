// Stand-in for Minecraft's BuiltInRegistries, plus a lookup by key that mods' own registries join.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> REGISTRIES = new HashMap<>();
    public static final Registry<Item> ITEM = registry(Registries.ITEM);
    public static final Registry<SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = registry(Registries.PARTICLE_TYPE);

    static {
        Items.bootstrap();
    }

    private BuiltInRegistries() {
    }

    /** The registry under this key, created empty the first time (for example neoorigins:power_type). */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) REGISTRIES.computeIfAbsent(key.location(), id -> new Registry<>(key));
    }
}
