/*
 * Defines the NeoOrigins parry power type and the data format of its config. `enabled` is
 * required; `priority` may be left out.
 */
package dev.syratec.aop.compat;

import com.cyberday1.neoorigins.api.power.PowerConfiguration;
import com.cyberday1.neoorigins.api.power.PowerType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class NeoOriginsParryPower extends PowerType<NeoOriginsParryPower.Config> {
    public record Config(boolean enabled, int priority) implements PowerConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("enabled").forGetter(Config::enabled),
            Codec.INT.optionalFieldOf("priority", 0).forGetter(Config::priority)
        ).apply(instance, Config::new));
    }

    @Override
    public Codec<Config> codec() {
        return Config.CODEC;
    }
}
