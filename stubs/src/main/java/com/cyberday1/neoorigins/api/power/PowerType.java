// Stand-in for NeoOrigins' PowerType: a kind of power, registered in neoorigins:power_type, with the codec of its settings.
package com.cyberday1.neoorigins.api.power;

import com.mojang.serialization.Codec;

public abstract class PowerType<C extends PowerConfiguration> {
    public abstract Codec<C> codec();
}
