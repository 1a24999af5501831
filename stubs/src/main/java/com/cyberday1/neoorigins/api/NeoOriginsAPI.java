// Stand-in for NeoOrigins' NeoOriginsAPI: the powers each player holds, granted by the host from JSON.
package com.cyberday1.neoorigins.api;

import com.cyberday1.neoorigins.api.power.PowerConfiguration;
import com.cyberday1.neoorigins.api.power.PowerHolder;
import com.cyberday1.neoorigins.api.power.PowerType;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class NeoOriginsAPI {
    private static final ResourceKey<Registry<PowerType<?>>> POWER_TYPE = ResourceKey.createRegistryKey(
            ResourceLocation.fromNamespaceAndPath("neoorigins", "power_type"));
    private static final Map<ServerPlayer, List<PowerHolder<?>>> POWERS = new WeakHashMap<>();

    public static synchronized List<PowerHolder<?>> powers(ServerPlayer player) {
        return List.copyOf(POWERS.getOrDefault(player, List.of()));
    }

    /** Host: grants a power of a registered type; its codec throws on bad JSON, and nothing is granted. */
    public static synchronized PowerHolder<?> grant(ServerPlayer player, ResourceLocation type, JsonElement config,
                                                    Predicate<ServerPlayer> condition) {
        PowerType<?> powerType = BuiltInRegistries.registry(POWER_TYPE).get(type);
        if (powerType == null) throw new IllegalArgumentException("Unknown power type " + type);
        PowerHolder<?> holder = holder(powerType, config, condition);
        POWERS.computeIfAbsent(player, p -> new ArrayList<>()).add(holder);
        return holder;
    }

    private static <C extends PowerConfiguration> PowerHolder<C> holder(PowerType<C> type, JsonElement config,
                                                                       Predicate<ServerPlayer> condition) {
        return new PowerHolder<>(type, type.codec().decode(config), condition);
    }
}
