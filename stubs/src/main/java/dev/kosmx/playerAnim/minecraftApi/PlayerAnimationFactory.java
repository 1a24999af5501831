// Stand-in for PlayerAnimator's PlayerAnimationFactory: the layer factories each player's animation data is built from.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationFactory {
    public static final FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    public static final class FactoryHolder {
        final Map<ResourceLocation, Function<AbstractClientPlayer, IAnimation>> factories = new LinkedHashMap<>();

        // Priority orders layers when posing the model, which the host never draws.
        public void registerFactory(ResourceLocation id, int priority,
                                                 Function<AbstractClientPlayer, IAnimation> factory) {
            factories.put(id, factory);
        }
    }
}
