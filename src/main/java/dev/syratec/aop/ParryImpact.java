/*
 * Holds the math that server and client both use for parry impacts. contactPoint places the hit
 * beside the parrying arm, and Burst carries it over the network; its read and write must keep the
 * same field order. The two velocity methods give each spark index a direction and a speed,
 * drawing jitter from a RandomSource.
 */
package dev.syratec.aop;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Geometry and wire format of the parry impact shared by both sides. */
public final class ParryImpact {
	public static final int SPARK_COUNT = 24;
	public static final int HAND_SPARK_COUNT = 48;

	private ParryImpact() {}

	public record Burst(int entityId, Vec3 contact, Vec3 look, float yawDegrees, boolean rightArm, boolean weapon) {
		public static Burst read(FriendlyByteBuf buffer) {
			// Arguments are evaluated left to right, so the reads follow the same order as write:
			// id, contact, look, yaw, arm, weapon.
			return new Burst(buffer.readVarInt(), new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
					new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()), buffer.readFloat(),
					buffer.readBoolean(), buffer.readBoolean());
		}

		public void write(FriendlyByteBuf buffer) {
			buffer.writeVarInt(entityId);
			buffer.writeDouble(contact.x);
			buffer.writeDouble(contact.y);
			buffer.writeDouble(contact.z);
			buffer.writeDouble(look.x);
			buffer.writeDouble(look.y);
			buffer.writeDouble(look.z);
			buffer.writeFloat(yawDegrees);
			buffer.writeBoolean(rightArm);
			buffer.writeBoolean(weapon);
		}
	}

	private static Vec3 rightVector(float yawDegrees) {
		double yaw = Math.toRadians(yawDegrees);
		// At yaw 0 this is (-1, 0, 0). It stays horizontal, so pitch never tilts the sideways
		// offset.
		return new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
	}

	/** Places the contact in front of the eyes, toward the parrying arm and slightly below eye level. */
	public static Vec3 contactPoint(Vec3 eyes, Vec3 look, float yawDegrees, boolean rightArm) {
		Vec3 forward = look.normalize();
		Vec3 right = rightVector(yawDegrees);
		Vec3 up = new Vec3(0.0, 1.0, 0.0);
		// Example: at yaw 0, looking level along +z, a right arm gives 1.1 forward, 0.18 toward -x
		// and 0.25 down from the eyes.
		return eyes.add(forward.scale(1.1)).add(right.scale(rightArm ? 0.18 : -0.18)).add(up.scale(-0.25));
	}

	/** Spreads sparks along an arc in the plane of the player's right and up directions. */
	public static Vec3 sparkVelocity(Vec3 look, float yawDegrees, int index, RandomSource random) {
		Vec3 forward = look.normalize();
		Vec3 right = rightVector(yawDegrees);
		Vec3 up = new Vec3(0.0, 1.0, 0.0);
		// The angle runs from 0.15π at index 0 to about 0.84π at index 23, with jitter. Since
		// cosine changes sign past π/2, the arc sweeps from the right side, over the top, to the
		// left.
		double angle = Math.PI * (0.15 + 0.70 * ((index + random.nextDouble() * 0.6) / SPARK_COUNT));
		double spread = Math.cos(angle) * 0.85;
		double rise = Math.sin(angle) * 0.75 - 0.15;
		double speed = index % 6 == 0 ? 0.52 + random.nextDouble() * 0.10 : 0.35 + random.nextDouble() * 0.12;
		return forward.scale(0.15).add(right.scale(spread)).add(up.scale(rise)).normalize().scale(speed);
	}

	/** Fibonacci-sphere direction so the hand sparks spread evenly in every direction. */
	public static Vec3 handSparkVelocity(int index, RandomSource random) {
		// rise goes from near 1 down to near -1 across the 48 indices, and the golden-angle step
		// spaces the sparks around the vertical axis.
		double rise = 1.0 - 2.0 * (index + random.nextDouble()) / HAND_SPARK_COUNT;
		double angle = Math.PI * (3.0 - Math.sqrt(5.0)) * index + (random.nextDouble() - 0.5) * 0.5;
		double ring = Math.sqrt(1.0 - rise * rise);
		double speed = index % 4 == 0 ? 0.60 + random.nextDouble() * 0.35 : 0.15 + random.nextDouble() * 0.25;
		return new Vec3(ring * Math.cos(angle), rise, ring * Math.sin(angle)).scale(speed);
	}
}
