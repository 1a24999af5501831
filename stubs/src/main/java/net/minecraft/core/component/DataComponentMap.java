// Stand-in for Minecraft's DataComponentMap: the components an item was given, by type.
package net.minecraft.core.component;

import java.util.Map;

public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> components;

    public DataComponentMap(Map<DataComponentType<?>, Object> components) {
        this.components = Map.copyOf(components);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = (T) components.get(type);
        return value != null ? value : fallback;
    }
}
