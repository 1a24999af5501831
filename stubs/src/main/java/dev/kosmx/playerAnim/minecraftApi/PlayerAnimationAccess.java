// Stand-in for PlayerAnimator's PlayerAnimationAccess: each client player's layers, made from the registered factories.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    /** Made on first use, so the factories must be registered (client setup) before a player is looked up. */
    public static synchronized PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        return DATA.computeIfAbsent(player, p -> {
            Map<ResourceLocation, IAnimation> layers = new LinkedHashMap<>();
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.factories.forEach((id, factory) -> layers.put(id, factory.apply(p)));
            return new PlayerAssociatedAnimationData(layers);
        });
    }

    /** Host: one client tick of every player's layers. */
    public static synchronized void tickAll() {
        DATA.values().forEach(data -> data.layers.values().forEach(IAnimation::tick));
    }

    public static final class PlayerAssociatedAnimationData {
        private final Map<ResourceLocation, IAnimation> layers;

        PlayerAssociatedAnimationData(Map<ResourceLocation, IAnimation> layers) {
            this.layers = layers;
        }

        public IAnimation get(ResourceLocation id) {
            return layers.get(id);
        }
    }
}
