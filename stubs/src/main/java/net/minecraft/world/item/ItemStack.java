// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

import java.util.stream.Stream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().tags().contains(tag);
    }

    public Stream<TagKey<Item>> getTags() {
        return getItem().tags().stream();
    }

    /** NeoForge's pick: the item's attribute modifiers component, else its default modifiers. */
    public ItemAttributeModifiers getAttributeModifiers() {
        // Reads the item's components, since a stack here has none of its own, and posts no
        // ItemAttributeModifierEvent, unlike NeoForge.
        ItemAttributeModifiers modifiers = getItem().components()
                .getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        return modifiers.modifiers().isEmpty() ? getItem().getDefaultAttributeModifiers() : modifiers;
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    @Override
    public String toString() {
        return getCount() + " " + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(getItem());
    }
}
