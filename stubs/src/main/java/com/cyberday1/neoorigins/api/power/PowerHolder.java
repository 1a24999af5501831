// Stand-in for NeoOrigins' PowerHolder: a power granted to a player, with its settings and its condition.
package com.cyberday1.neoorigins.api.power;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;

public record PowerHolder<C extends PowerConfiguration>(PowerType<C> type, C config, Predicate<ServerPlayer> condition) {
    public boolean isConditionSatisfied(ServerPlayer player) {
        return condition.test(player);
    }
}
