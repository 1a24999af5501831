// Stand-in for Minecraft's Item: attribute modifiers, tags and use animation.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return properties.attributes;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    /** The item tags this item is in (host: fixed when registered). */
    public Set<TagKey<Item>> tags() {
        return properties.tags;
    }

    public static class Properties {
        private ItemAttributeModifiers attributes = ItemAttributeModifiers.EMPTY;
        private Set<TagKey<Item>> tags = Set.of();

        public Properties attributes(ItemAttributeModifiers attributes) {
            this.attributes = attributes;
            return this;
        }

        public Properties tags(Set<TagKey<Item>> tags) {
            this.tags = tags;
            return this;
        }
    }
}
