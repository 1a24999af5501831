/*
 * Turns a successful parry into visible and physical results on the server. It computes a contact
 * point beside the defender's parrying arm and clips it against blocks. It then sends one impact
 * burst to every player within 32 blocks of that point, plays the profile's success sound and
 * pushes the attacker along the defender's horizontal look. It runs only after ParryEvents has
 * claimed the parry window, and it relies on ParryImpact for the shared geometry.
 */
package dev.syratec.aop;

import dev.syratec.aop.api.ParryModifiers;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Server effects for a successful block. */
final class ParryEffects {
	private ParryEffects() {}

	/** Sends impact packets to nearby players, plays the success sound, and applies knockback. */
	static void play(ServerPlayer defender, DamageSource source, ParryItemRules.Activation activation, ParryModifiers modifiers) {
		ServerLevel level = defender.serverLevel();
		Vec3 look = defender.getLookAngle();
		boolean rightArm = defender.getMainArm() == HumanoidArm.RIGHT;
		// An off-hand activation mirrors the arm, so a right-handed player parrying with the off
		// hand gets the left-side contact point.
		if (activation.hand() == InteractionHand.OFF_HAND) rightArm = !rightArm;
		Vec3 center = ParryImpact.contactPoint(defender.getEyePosition(), look, defender.getYRot(), rightArm);
		// The ray from the eyes to the contact stops at any collider, so a block between them
		// moves the spark point onto that block's surface.
		BlockHitResult blocker = level.clip(new ClipContext(defender.getEyePosition(), center,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, defender));
		if (blocker.getType() == HitResult.Type.BLOCK) {
			// Pull the contact point back out of the block it would sit in.
			center = blocker.getLocation().subtract(center.subtract(defender.getEyePosition()).normalize().scale(0.04));
		}
		ParryImpact.Burst burst = new ParryImpact.Burst(defender.getId(), center, look, defender.getYRot(),
				rightArm, ParryItemRules.isWeapon(activation.held()));
		for (ServerPlayer viewer : level.players()) {
			// Squared distances avoid a square root: 32 blocks compares as 1024.
			if (viewer.distanceToSqr(center) <= 32.0 * 32.0) ParryNetwork.impact(viewer, burst);
		}

		ParrySounds.play(defender, activation.profile().successSound(), true);
		Entity attacker = source.getEntity();
		if (attacker == null) attacker = source.getDirectEntity();
		double knockback = modifiers.knockbackStrength();
		if (attacker != null && attacker != defender && knockback > 0.0) {
			attacker.setDeltaMovement(look.x * knockback, 0.0, look.z * knockback);
			attacker.hurtMarked = true;
		}
	}
}
