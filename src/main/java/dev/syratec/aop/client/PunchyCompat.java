/*
 * Plays parry animations through the Punchy pose handler for the local player and bends their
 * timing. play picks and starts a clip and records the player, level, held item, clip and speed;
 * validateOwner rechecks that snapshot on every call and drops it once anything differs. onSuccess
 * starts at most one success jump per played parry. animationDelta and advanceSuccess are
 * per-frame hooks that let the handler's time be slowed by hit-stop and pushed ahead by that jump.
 */
package dev.syratec.aop.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;

import punchy.client.animation.PoseHandler;
import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
import punchy.config.PunchyConfig;

public final class PunchyCompat {

    private static final SwordParryTiming.SuccessJump SUCCESS_JUMP =
            new SwordParryTiming.SuccessJump();

    /**
     * Snapshot taken in play; every field is cleared together by reset.
     */
    private static AbstractClientPlayer owner;
    private static ClientLevel ownerLevel;
    private static Item heldItem;
    private static AnimationClip parryClip;
    private static float playbackSpeed;
    private static boolean successHandled;

    private PunchyCompat() {
    }

    static void play(AbstractClientPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        if (player != minecraft.player
                || minecraft.getCameraEntity() != player
                || !PunchyConfig.isModEnabled()) {
            return;
        }

        // Resetting before the blacklist check drops any earlier tracked parry even when no new
        // clip is started.
        reset();
        if (PunchyAnimationManager.isAnyHandBlacklisted()) {
            return;
        }

        boolean holdingItem = !player.getMainHandItem().isEmpty();
        // An empty main hand uses the unarmed clip; any held item picks one of two sword clips at
        // random.
        String clip = !holdingItem
                ? "parry"
                : player.getRandom().nextBoolean() ? "sword_parry_1" : "sword_parry_2";
        AnimationClip animation = PunchyAnimationManager.resolveCustomClip(clip);
        if (animation == null) {
            return;
        }

        PoseHandler handler = PunchyAnimationManager.POSE_HANDLER;
        PunchyAnimationManager.setSourceHand(minecraft, InteractionHand.MAIN_HAND);
        handler.setActiveArm(player.getMainArm());
        handler.setIgnoreDualHanded(false);
        handler.resetLoopSpeedParams();

        float speed = PunchyAnimationManager.clipSpeedMultiplier(animation);
        // Only armed parries scale with the attack speed attribute.
        if (holdingItem) {
            speed *= SwordParryTiming.speedMultiplier(
                    player.getAttributeValue(Attributes.ATTACK_SPEED));
        }
        handler.play(animation, speed);

        owner = player;
        ownerLevel = minecraft.level;
        heldItem = player.getMainHandItem().getItem();
        parryClip = animation;
        playbackSpeed = speed;
    }

    static void onSuccess() {
        // successHandled limits the jump to once per play call.
        if (!validateOwner() || successHandled) {
            return;
        }
        successHandled = true;
        // The success jump is only used for armed parries.
        if (!owner.getMainHandItem().isEmpty()) {
            SUCCESS_JUMP.begin(
                    PunchyAnimationManager.POSE_HANDLER.getCurrentTime(),
                    parryClip.getLength(),
                    playbackSpeed * PunchyConfig.getAnimationSpeed());
        }
    }

    static void tick() {
        validateOwner();
    }

    public static float animationDelta(PoseHandler handler, float deltaSeconds) {
        // Hit-stop scaling applies only to the main pose handler while the tracked parry is still
        // valid; all other time passes unchanged.
        return handler == PunchyAnimationManager.POSE_HANDLER && validateOwner()
                ? ParryHitStop.animationDelta(deltaSeconds)
                : deltaSeconds;
    }

    public static float advanceSuccess(PoseHandler handler, float deltaSeconds, float nativeTime) {
        if (handler != PunchyAnimationManager.POSE_HANDLER
                || !validateOwner()
                || !SUCCESS_JUMP.isActive()
                || !Float.isFinite(nativeTime)) {
            return nativeTime;
        }
        // The result never runs behind the native time nor past the clip end; native 0.4, jump 0.6
        // and length 0.5 give 0.5.
        return (float) Math.min(parryClip.getLength(),
                Math.max(nativeTime, SUCCESS_JUMP.advance(deltaSeconds)));
    }

    // Drops the tracked parry once anything it depended on has changed.
    private static boolean validateOwner() {
        // Nothing is tracked, so there is nothing to drop.
        if (owner == null) {
            return false;
        }

        Minecraft minecraft = Minecraft.getInstance();
        PoseHandler handler = PunchyAnimationManager.POSE_HANDLER;
        if (minecraft.player != owner
                || minecraft.level != ownerLevel
                || minecraft.getCameraEntity() != owner
                || !owner.isAlive()
                || owner.isSpectator()
                || !PunchyConfig.isModEnabled()
                || PunchyAnimationManager.isAnyHandBlacklisted()
                || owner.getMainHandItem().getItem() != heldItem
                || handler.getCurrentClip() != parryClip
                || !handler.isPlaying()) {
            // Any mismatch clears all state, so later hooks fall back to native timing.
            reset();
            return false;
        }
        return true;
    }

    private static void reset() {
        SUCCESS_JUMP.reset();
        owner = null;
        ownerLevel = null;
        heldItem = null;
        parryClip = null;
        // Speed returns to 1.0 rather than zero so a cleared state never holds a zero speed.
        playbackSpeed = 1.0F;
        successHandled = false;
    }
}
