/*
 * Server-side helper that validates a sound id and sends one ParryNetwork.sound packet to each
 * nearby player, positioned at the source player.
 */
package dev.syratec.aop;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ParrySounds {
    private ParrySounds() {
    }

    /** Sends a registered sound to players within 32 blocks; an unknown or unparsable id is ignored. */
    public static void play(ServerPlayer player, String sound, boolean success) {
        if (sound.isEmpty()) {
            return;
        }
        var id = ResourceLocation.tryParse(sound);
        if (id == null || !BuiltInRegistries.SOUND_EVENT.containsKey(id)) {
            return;
        }
        for (ServerPlayer observer : player.serverLevel().players()) {
            // 1024 is 32 squared, compared against squared distance to avoid a square root; the
            // source player also passes, at distance zero.
            if (observer.distanceToSqr(player) <= 1024.0D) {
                ParryNetwork.sound(observer, id, player.getX(), player.getY(), player.getZ(), 1.0F, success);
            }
        }
    }
}
