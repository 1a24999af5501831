// Stand-in for Punchy's PunchyAnimationManager: the one pose handler, the known clips and the hand settings.
package punchy.client.animation;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;

import punchy.client.animation.data.AnimationClip;
import punchy.config.PunchyConfig;

public final class PunchyAnimationManager {
    public static final PoseHandler POSE_HANDLER = new PoseHandler();
    // The sword clips run past SwordParryTiming's 1.33 s success time, so the success jump has room.
    private static final Map<String, AnimationClip> CLIPS = Map.of(
            "parry", new AnimationClip(0.8F), "sword_parry_1", new AnimationClip(1.75F), "sword_parry_2", new AnimationClip(1.6F));
    public static AnimationClip resolveCustomClip(String name) {
        return CLIPS.get(name);
    }

    // No item is blacklisted here.
    public static boolean isAnyHandBlacklisted() {
        return false;
    }

    // The host draws no hands, so which hand leads changes nothing.
    public static void setSourceHand(Minecraft minecraft, InteractionHand hand) {
    }

    // The stand-in clips all play at their natural speed.
    public static float clipSpeedMultiplier(AnimationClip clip) {
        return 1;
    }

    /** Host: one rendered frame of deltaSeconds, as Punchy's renderer ticks its handler. */
    public static void frame(float deltaSeconds) {
        POSE_HANDLER.tick(deltaSeconds, PunchyConfig.getAnimationSpeed());
    }
}
