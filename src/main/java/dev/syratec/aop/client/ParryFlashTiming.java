/*
 * forDamage scales hold and fade lengths with damage. For example, damage 12 gives strength 1 -
 * e^-1 ≈ 0.632, hold ≈ 0.067 s and fade ≈ 0.115 s, while damage 0 or less gives 0.045 s and 0.09
 * s. envelope returns 0 to 1: a smoothstep rise over ATTACK_SECONDS, a hold at 1, then a
 * smoothstep fall.
 */
package dev.syratec.aop.client;

/** Damage-scaled, easing attack/hold/fade timing for {@link ParryFlash}. */
record ParryFlashTiming(double holdSeconds, double fadeSeconds) {
    private static final double ATTACK_SECONDS = 0.008;

    static ParryFlashTiming forDamage(float damage) {
        // Strength approaches 1 but never reaches it, so hold stays below 0.08 s and fade stays
        // below 0.13 s.
        double strength = damage > 0 ? 1 - Math.exp(-damage / 12.0) : 0;
        return new ParryFlashTiming(0.045 + 0.035 * strength, 0.09 + 0.04 * strength);
    }

    double durationSeconds() {
        return ATTACK_SECONDS + holdSeconds + fadeSeconds;
    }

    float envelope(double ageSeconds) {
        if (ageSeconds < 0 || ageSeconds >= durationSeconds()) return 0;
        if (ageSeconds < ATTACK_SECONDS) {
            double t = ageSeconds / ATTACK_SECONDS;
            return (float) (t * t * (3 - 2 * t));
        }
        double fadeStart = ATTACK_SECONDS + holdSeconds;
        if (ageSeconds <= fadeStart) return 1;
        double t = (ageSeconds - fadeStart) / fadeSeconds;
        return (float) (1 - t * t * (3 - 2 * t));
    }
}
