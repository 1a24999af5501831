// Stand-in for Minecraft's Item: components (attribute modifiers), tags and use animation.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class Item {
    private final Properties properties;
    private final DataComponentMap components;

    public Item(Properties properties) {
        this.properties = properties;
        this.components = new DataComponentMap(properties.components);
    }

    public DataComponentMap components() {
        return components;
    }

    /** The fallback for an item without an attribute modifiers component; as in 1.21.1, empty. */
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return ItemAttributeModifiers.EMPTY;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    /** The item tags this item is in (host: fixed when registered). */
    public Set<TagKey<Item>> tags() {
        return properties.tags;
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();
        private Set<TagKey<Item>> tags = Set.of();

        public Properties attributes(ItemAttributeModifiers attributes) {
            components.put(DataComponents.ATTRIBUTE_MODIFIERS, attributes);
            return this;
        }

        public Properties tags(Set<TagKey<Item>> tags) {
            this.tags = tags;
            return this;
        }
    }
}
