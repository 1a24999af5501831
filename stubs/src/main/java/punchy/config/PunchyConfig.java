// Stand-in for Punchy's config: the enable switch and the global animation speed, both settable by the host.
package punchy.config;

public final class PunchyConfig {
    public static boolean modEnabled = true;
    public static float animationSpeed = 1;

    public static boolean isModEnabled() {
        return modEnabled;
    }

    public static float getAnimationSpeed() {
        return animationSpeed;
    }
}
