// Stand-in for Punchy's config: enabled, at the normal global animation speed.
package punchy.config;

public final class PunchyConfig {
    public static boolean isModEnabled() {
        return true;
    }

    public static float getAnimationSpeed() {
        return 1;
    }
}
