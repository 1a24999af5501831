/*
 * Draws a parry cooldown icon under the crosshair. sync restarts it from a server cooldown
 * snapshot, and tick counts the remaining ticks down, then counts readyTicks up to 20. render
 * draws the ParryFlash overlay first, then fills the icon bottom-up, from the cooldown texture to
 * the ready texture, using partialTick for smooth progress. After the icon has shown ready for 8
 * ticks, it fades over 12 more. The state is static and belongs to one player; tick resets it to
 * fully faded when the player changes.
 */
package dev.syratec.aop.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.syratec.aop.ParryMod;

import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws the parry cooldown indicator below the crosshair attack indicator, fading it out once
 * the parry is ready.
 */
public final class ParryHud {
    private static final ResourceLocation READY = ParryMod.id("textures/gui/parry_ready.png");
    private static final ResourceLocation COOLDOWN = ParryMod.id("textures/gui/parry_cooldown.png");
    private static final int TEXTURE_SIZE = 16;
    private static final int ICON_SIZE = 10;
    private static final int ATTACK_INDICATOR_Y = 9;
    private static final int INDICATOR_GAP = 2;
    private static final int FILL_BOTTOM = 15;
    private static final int FILL_HEIGHT = 13;
    private static final int READY_HOLD_TICKS = 8;
    private static final int FADE_TICKS = 12;

    private static LocalPlayer player;
    private static int remainingTicks;
    private static int durationTicks;
    /**
     * Starting at FADE_TICKS + READY_HOLD_TICKS (20) keeps the icon fully faded until the first
     * sync.
     */
    private static int readyTicks = FADE_TICKS + READY_HOLD_TICKS;

    private ParryHud() {
    }

    /** Restarts the indicator from a cooldown snapshot. */
    public static void sync(int remainingCooldownTicks, int totalCooldownTicks) {
        player = Minecraft.getInstance().player;
        durationTicks = Math.max(0, totalCooldownTicks);
        // A negative total becomes 0, which also forces the remaining count to 0 and makes the
        // icon show ready.
        remainingTicks = Mth.clamp(remainingCooldownTicks, 0, durationTicks);
        readyTicks = 0;
    }

    public static void tick() {
        var minecraft = Minecraft.getInstance();
        // A new or missing player resets the icon to the fully faded ready state, so one player's
        // cooldown never carries over to another.
        if (player != minecraft.player || minecraft.player == null) {
            player = minecraft.player;
            durationTicks = 0;
            remainingTicks = 0;
            readyTicks = FADE_TICKS + READY_HOLD_TICKS;
            return;
        }
        // Visual timers do not advance while the game is paused.
        if (minecraft.isPaused()) return;
        if (remainingTicks > 0) {
            remainingTicks--;
            readyTicks = 0;
        } else if (readyTicks < FADE_TICKS + READY_HOLD_TICKS) {
            readyTicks++;
        }
    }

    public static void render(GuiGraphics graphics, float partialTick) {
        ParryFlash.render(graphics);

        var minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !minecraft.player.isAlive() || minecraft.player.isSpectator()
                || minecraft.options.hideGui || !minecraft.options.getCameraType().isFirstPerson()
                || ParryHudTiming.debugCrosshair(minecraft)) return;

        // For example, readyTicks 14 with partialTick 0 gives (14 - 8) / 12 = 0.5, and the
        // smoothstep on the next line gives an alpha of 0.5. Below 8 ready ticks, alpha stays at
        // 1.
        float readyFade = remainingTicks > 0 ? 0 : Mth.clamp(
                (readyTicks + partialTick - READY_HOLD_TICKS) / FADE_TICKS, 0, 1);
        float alpha = 1 - readyFade * readyFade * (3 - 2 * readyFade);
        if (alpha <= 0) return;
        int x = graphics.guiWidth() / 2 - ICON_SIZE / 2;

        // Stack just below the attack indicator while it is visible.
        int y = graphics.guiHeight() / 2 + ATTACK_INDICATOR_Y;
        int indicatorHeight = attackIndicatorHeight(minecraft);
        if (indicatorHeight > 0) y += indicatorHeight + INDICATOR_GAP;

        // For example, with duration 40, remaining 10 and partialTick 0, progress = 0.75 and
        // bottom = 1 + (int) 9.75 = 10. The next step gives inverse = ceil(10 * 6 / 16) = 4: the
        // top 4 rows show the cooldown texture and the lower 6 show ready. At progress 1, inverse
        // is 0; at progress 0, it is 10.
        float progress = durationTicks == 0 || remainingTicks == 0
                ? 1 : Mth.clamp(1 - (remainingTicks - partialTick) / durationTicks, 0, 1);
        int bottom = progress >= 1 ? TEXTURE_SIZE : 1 + (int) (progress * FILL_HEIGHT);
        // Scale the unfilled part of the 16-pixel texture to the icon; that top part shows the
        // cooldown texture, the rest the ready texture.
        int inverse = Mth.ceil(ICON_SIZE * (TEXTURE_SIZE - bottom) / (float) TEXTURE_SIZE);

        RenderSystem.enableBlend();
        // This blend inverts whatever lies beneath, so the icon stays visible on light and dark
        // backgrounds.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE_MINUS_DST_COLOR,
                GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        // The fade scales RGB rather than alpha, because this blend mode uses the source colour,
        // not its alpha.
        graphics.setColor(alpha, alpha, alpha, 1);
        if (inverse > 0) {
            // Both blits draw the full icon, and each scissor shows only its own band.
            graphics.enableScissor(x, y, x + ICON_SIZE, y + inverse);
            graphics.blit(COOLDOWN, x, y, ICON_SIZE, ICON_SIZE, 0, 0, TEXTURE_SIZE, TEXTURE_SIZE,
                    TEXTURE_SIZE, TEXTURE_SIZE);
            graphics.disableScissor();
        }
        if (inverse < ICON_SIZE) {
            graphics.enableScissor(x, y + inverse, x + ICON_SIZE, y + ICON_SIZE);
            graphics.blit(READY, x, y, ICON_SIZE, ICON_SIZE, 0, 0, TEXTURE_SIZE, TEXTURE_SIZE,
                    TEXTURE_SIZE, TEXTURE_SIZE);
            graphics.disableScissor();
        }
        // Colour and blend state are restored so later GUI drawing is unaffected.
        graphics.setColor(1, 1, 1, 1);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Returns 0 unless the attack indicator is in crosshair mode. It returns 4 while the attack is
     * recharging, and 7 when fully charged while aiming at a living target and the item's attack
     * strength delay exceeds 5.
     */
    private static int attackIndicatorHeight(Minecraft minecraft) {
        if (minecraft.options.attackIndicator().get() != AttackIndicatorStatus.CROSSHAIR) return 0;
        float strength = minecraft.player.getAttackStrengthScale(0);
        if (strength < 1) return 4;
        if (minecraft.crosshairPickEntity instanceof LivingEntity target
                && target.isAlive()
                && minecraft.player.getCurrentItemAttackStrengthDelay() > 5) return 7;
        return 0;
    }
}
