/*
 * Reads whether an item deals attack damage from its own attribute modifiers, so a weapon
 * name alone (a decorative "sword" item) does not make a weapon parry.
 */
package dev.syratec.aop;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** Attribute checks for parry weapons. */
final class ParryWeaponAttributes {
	private ParryWeaponAttributes() {}

	/**
	 * The item's own stats, not those a particular stack was given. Vanilla items keep them in
	 * their attribute modifiers component; the default modifiers are the empty fallback.
	 */
	static boolean hasAttackDamage(Item item) {
		ItemAttributeModifiers modifiers = item.components()
				.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
		if (modifiers.modifiers().isEmpty()) modifiers = item.getDefaultAttributeModifiers();
		return modifiers.modifiers().stream()
				.anyMatch(entry -> entry.attribute().equals(Attributes.ATTACK_DAMAGE));
	}
}
