/*
 * Reads whether an item deals attack damage from its default attribute modifiers, so a weapon
 * name alone (a decorative "sword" item) does not make a weapon parry.
 */
package dev.syratec.aop;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;

/** Attribute checks for parry weapons. */
final class ParryWeaponAttributes {
	private ParryWeaponAttributes() {}

	/** Default modifiers only: the item's own stats, not those a particular stack was given. */
	static boolean hasAttackDamage(Item item) {
		return item.getDefaultAttributeModifiers().modifiers().stream()
				.anyMatch(entry -> entry.attribute().equals(Attributes.ATTACK_DAMAGE));
	}
}
