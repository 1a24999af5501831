/*
 * Links to the player-animation library: setup registers a modifier layer for each player under a
 * mod id, and play later fetches that layer and starts the block animation on it. setup has to run
 * before play looks up the layer; otherwise the instanceof check fails and play does nothing.
 */
package dev.syratec.aop.client;

import dev.syratec.aop.ParryMod;
import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Isolated player-animator integration.
 */
final class PlayerAnimatorCompat {
	private static final ResourceLocation LAYER = ParryMod.id("player_animation");
	private static final ResourceLocation ANIMATION = ParryMod.id("block.animation");

	private PlayerAnimatorCompat() {
	}

	static void setup() {
		// 1000 is the layer's priority in the player's animation stack, and each player gets its
		// own empty layer.
		PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LAYER, 1000, player -> new ModifierLayer());
	}

	static void play(AbstractClientPlayer player) {
		IAnimation layer = PlayerAnimationAccess.getPlayerAssociatedData(player)
				.get(LAYER);
		IPlayable animation = PlayerAnimationRegistry.getAnimation(ANIMATION);
		// Nothing happens while an animation is still active, so repeated calls do not restart it.
		// Nothing happens either when the animation id is not registered.
		if (layer instanceof ModifierLayer<?> modifierLayer && !modifierLayer.isActive() && animation != null) {
			((ModifierLayer<IAnimation>) modifierLayer).setAnimation(animation.playAnimation());
		}
	}
}
