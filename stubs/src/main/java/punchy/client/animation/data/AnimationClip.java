// Stand-in for Punchy's AnimationClip: a first-person clip, known here only by its length in seconds.
package punchy.client.animation.data;

public final class AnimationClip {
    private final float length;

    public AnimationClip(float length) {
        this.length = length;
    }

    public float getLength() {
        return length;
    }
}
