// Stand-in for Minecraft's ItemAttributeModifiers: what holding an item adds to attributes.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    /** An amount added to the attribute while the item is in the main hand. */
    public record Entry(Holder<Attribute> attribute, double amount) {
    }
}
