/*
 * Static helpers for the parry HUD: the frame's partial tick, and whether the debug crosshair
 * should be drawn.
 */
package dev.syratec.aop.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

public final class ParryHudTiming {
	private ParryHudTiming() {
	}

	public static float partialTick(DeltaTracker deltaTracker) {
		return deltaTracker.getGameTimeDeltaPartialTick(false);
	}

	public static boolean debugCrosshair(Minecraft client) {
		// This reads client.player without a null check. It is true only when the debug screen is
		// open and neither the player nor the options ask for reduced debug info.
		return client.getDebugOverlay().showDebugScreen() && !client.player.isReducedDebugInfo()
				&& !client.options.reducedDebugInfo().get();
	}
}
