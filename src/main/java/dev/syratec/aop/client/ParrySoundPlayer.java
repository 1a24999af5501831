/*
 * Plays a positional sound from a string id on the client, in the players category, at the parry
 * or block volume setting depending on whether the parry succeeded.
 */
package dev.syratec.aop.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class ParrySoundPlayer {
	private ParrySoundPlayer() {
	}

	public static void play(String soundId, double x, double y, double z, float pitch, boolean successful) {
		ResourceLocation id = ResourceLocation.tryParse(soundId);
		// Ids that do not parse, or that are absent from the sound registry, are skipped silently,
		// so a bad id gives no sound rather than an error.
		if (id == null || !BuiltInRegistries.SOUND_EVENT.containsKey(id)) {
			return;
		}

		SoundEvent event = BuiltInRegistries.SOUND_EVENT.get(id);
		float volume = successful
				? ParryClientConfig.PARRY_SOUND_VOLUME.get().floatValue()
				: ParryClientConfig.BLOCK_SOUND_VOLUME.get().floatValue();
		// The sound instance gets a new random source on each play.
		Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(event, SoundSource.PLAYERS,
				volume, pitch, RandomSource.create(), x, y, z));
	}
}
