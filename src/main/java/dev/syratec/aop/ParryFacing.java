/*
 * Picks the entity a parried hit must be seen coming from. A hit without one (fall, fire, magic
 * from nowhere) has nothing to face, so the caller resolves that parry at once.
 */
package dev.syratec.aop;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/** The view target of a parried hit. */
final class ParryFacing {
	private ParryFacing() {}

	/**
	 * The causing entity first, so a shooter rather than its arrow must be in view; the direct
	 * entity otherwise; null when the hit has neither. ParryEffects picks its knockback target in
	 * the same order.
	 */
	static Entity viewTarget(DamageSource source) {
		Entity target = source.getEntity();
		return target != null ? target : source.getDirectEntity();
	}
}
