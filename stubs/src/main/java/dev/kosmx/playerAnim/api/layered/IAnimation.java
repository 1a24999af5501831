// Stand-in for PlayerAnimator's IAnimation: something on a player's animation stack, advanced once a client tick.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
    boolean isActive();

    void tick();
}
