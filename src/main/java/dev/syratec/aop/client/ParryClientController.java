/*
 * Runs the client's per-tick parry update, its success effects and remote parry animations. tick
 * advances every effect helper before it reads input. It then turns parry-key clicks, and
 * optionally a hold-then-release of attack, into server requests. success and animation each pass
 * one event on to the effect helpers and to whichever optional mods are loaded.
 */
package dev.syratec.aop.client;

import java.util.function.Predicate;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;

/** Client logic for the tick, a successful parry and the animation. */
final class ParryClientController {
    /**
     * Counts ticks the attack key has been held; it is reset on release or whenever play is
     * interrupted.
     */
    private static int attackHeldTicks;

    private ParryClientController() {
    }

    static void tick(Minecraft client, KeyMapping parryKey, Predicate<String> loaded, Runnable request) {
        ParryHud.tick();
        ParryFlash.tick(client);
        ParryHitStop.tick(client);
        ParryParticles.tick(client);
        if (loaded.test("cameraoverhaul")) CameraOverhaulCompat.tick();
        if (loaded.test("punchy")) PunchyCompat.tick();

        boolean inGame = client.player != null && client.screen == null && !client.isPaused();
        // All queued clicks are drained even outside play, so presses made behind a screen do not
        // fire when it closes.
        while (parryKey.consumeClick()) {
            if (inGame) request.run();
        }

        if (ParryClientConfig.PARRY_ON_RELEASE_ATTACK.get()) {
            if (inGame) {
                if (client.options.keyAttack.isDown()) attackHeldTicks++;
                else {
                    // With threshold 3, holding for 3 ticks then releasing sends a request;
                    // releasing after 2 only resets the counter.
                    if (attackHeldTicks >= ParryClientConfig.PARRY_RELEASE_ATTACK_TICKS.get()) request.run();
                    attackHeldTicks = 0;
                }
            } else attackHeldTicks = 0;
        }
    }

    static void success(float damage, Predicate<String> loaded) {
        ParryFlash.trigger(damage);
        ParryHitStop.trigger(damage);
        if (loaded.test("punchy")) PunchyCompat.onSuccess();
        if (loaded.test("cameraoverhaul")) CameraOverhaulCompat.onSuccess();
    }

    static void animation(int entityId, Predicate<String> loaded, String playerAnimatorId) {
        Minecraft client = Minecraft.getInstance();
        // Unknown entity ids and non-player entities are ignored.
        if (client.level == null || !(client.level.getEntity(entityId) instanceof AbstractClientPlayer player)) return;
        // With Punchy loaded it replaces the vanilla swing; without it only the local player
        // swings, and other players get no swing here.
        if (loaded.test("punchy")) PunchyCompat.play(player);
        else if (player == client.player) player.swing(InteractionHand.MAIN_HAND);
        if (loaded.test(playerAnimatorId)) PlayerAnimatorCompat.play(player);
    }
}
