package dev.syratec.aop.client;

/**
 * Sword-parry animation timing relative to the hit timestamp.
 */
public final class SwordParryTiming {
	/** Iron Sword attack speed, used as the 1.0x playback baseline. */
	public static final double IRON_SWORD_ATTACK_SPEED = 1.6D;

	/** Clip time, in seconds, that the success jump aims for. */
	public static final double SUCCESS_TIME = 1.33D;

	private SwordParryTiming() {
	}

	/** Item scaling relative to a 1.6 attack-speed baseline, clamped to 0.25-4. */
	public static float speedMultiplier(double attackSpeed) {
		if (!Double.isFinite(attackSpeed)) {
			return 1.0F;
		}
		// For example, attack speed 0.8 gives 0.5 and 1.6 gives 1.0. Non-finite input gives 1.0.
		return (float) Math.max(0.25D, Math.min(4.0D, attackSpeed / IRON_SWORD_ATTACK_SPEED));
	}

	/**
	 * Smootherstep for one smooth visual acceleration and braking cycle.
	 * Derivatives at both endpoints are zero, avoiding discrete stepping.
	 */
	static double smootherstep(double value) {
		double x = Math.max(0.0D, Math.min(1.0D, value));
		return x * x * x * (x * (x * 6.0D - 15.0D) + 10.0D);
	}

	/**
	 * One-shot local-player success jump.
	 */
	public static final class SuccessJump {
		private double start;
		private double target;
		private double speed;
		private double duration;
		private double elapsed;
		private double gain;
		private boolean active;

		public boolean begin(double currentTime, double clipLength, double playbackSpeed) {
			reset();
			if (!Double.isFinite(currentTime) || !Double.isFinite(clipLength) || !Double.isFinite(playbackSpeed)
					|| currentTime < 0.0D || playbackSpeed <= 0.0D) {
				return false;
			}

			// Aims at 1.33 s, or the clip end if shorter. No jump happens when playback is already
			// there.
			target = Math.min(SUCCESS_TIME, clipLength);
			if (target <= currentTime) {
				return false;
			}

			start = currentTime;
			speed = playbackSpeed;
			double remaining = target - start;
			// A faster speed gives a shorter ramp, kept between 0.05 and 0.15 s. For example,
			// speed 1 gives 0.10 s and speed 4 gives 0.05 s.
			double desiredRamp = Math.min(0.15D, Math.max(0.05D, 0.10D / speed));
			// Capped so normal playback covers at most half the remaining time during the ramp.
			duration = Math.min(desiredRamp, remaining / (2.0D * speed));
			// gain makes sample at elapsed = duration land exactly on target. For example, start
			// 0.5, target 1.33 and speed 1 give duration 0.10 and gain 0.73.
			gain = remaining - speed * duration;
			active = true;
			return true;
		}

		public double advance(double deltaSeconds) {
			if (!active || !Double.isFinite(deltaSeconds) || deltaSeconds <= 0.0D) {
				return sample();
			}
			elapsed += deltaSeconds;
			double value = sample();
			if (elapsed >= duration) {
				active = false;
			}
			return value;
		}

		private double sample() {
			// Guards the division below; a reset jump just returns start.
			if (duration <= 0.0D) {
				return start;
			}
			return start + speed * elapsed + gain * smootherstep(elapsed / duration);
		}

		public boolean isActive() {
			return active;
		}

		public void reset() {
			active = false;
			gain = elapsed = duration = speed = target = start = 0.0D;
		}
	}
}
