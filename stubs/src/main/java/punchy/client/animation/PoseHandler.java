// Stand-in for Punchy's PoseHandler: plays one clip at a time, its clock advanced by tick each frame.
package punchy.client.animation;

import net.minecraft.world.entity.HumanoidArm;

import punchy.client.animation.data.AnimationClip;

public class PoseHandler {
    private AnimationClip currentClip;
    private float currentTime;
    // The face/expression track runs on its own clock, kept beside the pose's.
    private float expressionTime;
    private float speed = 1;
    private boolean playing;
    // Never set by the host; they exist because the mod's mixin reads them.
    private boolean paused;
    private boolean frozen;

    public void play(AnimationClip clip, float speed) {
        currentClip = clip;
        this.speed = speed;
        currentTime = 0;
        expressionTime = 0;
        playing = true;
    }

    /** Advances both clocks by delta seconds at the clip's and the global speed; the clip stops at its end. */
    public void tick(float delta, float globalSpeed) {
        if (!playing || paused || frozen) return;
        float step = delta * speed * globalSpeed;
        currentTime += step;
        expressionTime += step;
        if (currentTime >= currentClip.getLength()) {
            currentTime = currentClip.getLength();
            playing = false;
        }
    }

    public float getCurrentTime() {
        return currentTime;
    }

    public AnimationClip getCurrentClip() {
        return currentClip;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isPlaying() {
        return playing;
    }

    // The host draws no arms, so the arm and two-handed settings change nothing.
    public void setActiveArm(HumanoidArm activeArm) {
    }

    public void setIgnoreDualHanded(boolean ignoreDualHanded) {
    }

    /** Back to normal speed until the next play. */
    public void resetLoopSpeedParams() {
        speed = 1;
    }
}
