/*
 * Draws a brief full-screen white flash after a parry. trigger stores the local player as owner, a
 * damage-scaled ParryFlashTiming and a nanoTime start. tick clears the owner when the player
 * changes or dies. render clears it once the timing's duration has passed. All three share this
 * static state, and a new trigger restarts the flash.
 */
package dev.syratec.aop.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;

/** Briefly whitens the whole view after a successful parry. */
final class ParryFlash {
    private static LocalPlayer owner;
    private static ParryFlashTiming timing;
    private static long startedAt;

    private ParryFlash() {
    }

    static void trigger(float damage) {
        var minecraft = Minecraft.getInstance();
        // The flash is skipped with no player, while spectating through another entity, or when
        // the configured opacity is zero.
        if (minecraft.player == null || minecraft.getCameraEntity() != minecraft.player
                || ParryClientConfig.PARRY_FLASH_OPACITY.get() <= 0) return;
        owner = minecraft.player;
        timing = ParryFlashTiming.forDamage(damage);
        startedAt = System.nanoTime();
    }

    static void tick(Minecraft minecraft) {
        if (owner != null && (owner != minecraft.player || !owner.isAlive())) owner = null;
    }

    static void render(GuiGraphics graphics) {
        if (owner == null) return;
        var minecraft = Minecraft.getInstance();
        if (owner != minecraft.player) {
            owner = null;
            return;
        }
        // Age is measured in wall-clock seconds. Time spent paused or behind a screen still
        // counts, so a flash interrupted by a pause ends on schedule rather than resuming.
        double age = (System.nanoTime() - startedAt) / 1_000_000_000.0;
        if (age >= timing.durationSeconds()) {
            owner = null;
            return;
        }
        if (minecraft.isPaused() || minecraft.screen != null || minecraft.getCameraEntity() != owner) return;

        // Opacity is doubled before scaling. At opacity 0.15 with the envelope at 1, 255 * 2 *
        // 0.15 = 76.5 gives an alpha of 76.
        int alpha = (int) (255 * 2 * ParryClientConfig.PARRY_FLASH_OPACITY.get() * timing.envelope(age));
        if (alpha <= 0) return;
        // The alpha goes in the top byte over white RGB.
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), alpha << 24 | 0xFFFFFF);
    }
}
