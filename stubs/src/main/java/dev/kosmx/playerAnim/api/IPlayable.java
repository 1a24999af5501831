// Stand-in for PlayerAnimator's IPlayable: a loaded animation that starts a fresh playback on request.
package dev.kosmx.playerAnim.api;

import dev.kosmx.playerAnim.api.layered.IAnimation;

public interface IPlayable {
    IAnimation playAnimation();
}
