/*
 * A time-driven recoil curve: trigger starts it, advance feeds it frame time, and sample reads a
 * value that eases up to 1, dips to -0.16, then settles back at 0.
 */
package dev.syratec.aop.client;

public final class ParryRecoil {
	/**
	 * Elapsed starts above duration, so sample returns 0 until the first trigger.
	 */
	private double elapsed = 1.0D;
	private double duration = 0.3D;
	private double initial;

	public void trigger(double durationInSeconds) {
		if (!Double.isFinite(durationInSeconds) || durationInSeconds <= 0.0D) {
			throw new IllegalArgumentException("Recoil duration must be finite and positive");
		}
		// The current value is captured before restarting, so a retrigger during a recoil blends
		// from where the curve stands instead of jumping.
		initial = sample();
		duration = durationInSeconds;
		elapsed = 0.0D;
	}

	public void advance(double deltaSeconds) {
		if (Double.isFinite(deltaSeconds) && deltaSeconds > 0.0D) {
			// Clamping to duration keeps progress at most 1, which holds the curve at its resting
			// 0.
			elapsed = Math.min(duration, elapsed + deltaSeconds);
		}
	}

	/**
	 * Example with duration 0.3, elapsed 0.03 and initial 0: progress is 0.1, smooth(0.667) is
	 * about 0.741, and the result is about 0.741 on the way up to 1.
	 */
	public double sample() {
		double progress = elapsed / duration;
		if (progress >= 1.0D) {
			return 0.0D;
		}
		if (progress < 0.15D) {
			return lerp(initial, 1.0D, smooth(progress / 0.15D));
		}
		if (progress < 0.55D) {
			return lerp(1.0D, -0.16D, smooth((progress - 0.15D) / 0.40D));
		}
		return lerp(-0.16D, 0.0D, smooth((progress - 0.55D) / 0.45D));
	}

	public void reset() {
		elapsed = duration;
		initial = 0.0D;
	}

	private static double smooth(double value) {
		return value * value * (3.0D - 2.0D * value);
	}

	private static double lerp(double start, double end, double amount) {
		return start + (end - start) * amount;
	}
}
