// Stand-in for NeoForge's DeferredHolder: a registry entry known by id, bound to its value once registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private volatile R value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    void bind(R value) {
        this.value = value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry not present: " + key.location());
        return (T) value;
    }

    public ResourceLocation getId() {
        return key.location();
    }
}
