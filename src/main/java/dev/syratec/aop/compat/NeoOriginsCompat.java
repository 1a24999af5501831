/*
 * Adds a "parry" power type to NeoOrigins and checks a player's active parry powers. `register`
 * queues the type into NeoOrigins' power type registry under the "artofparrying" namespace and
 * attaches that register to the mod event bus. `canParry` then passes each matching power's
 * settings to `ParryPermission`, which decides the result.
 */
package dev.syratec.aop.compat;

import com.cyberday1.neoorigins.api.NeoOriginsAPI;
import com.cyberday1.neoorigins.api.power.PowerHolder;
import com.cyberday1.neoorigins.api.power.PowerType;

import dev.syratec.aop.ParryPermission;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NeoOriginsCompat {
    private static final ResourceKey<Registry<PowerType<?>>> POWER_TYPES_KEY = ResourceKey.createRegistryKey(
        ResourceLocation.fromNamespaceAndPath("neoorigins", "power_type")
    );
    private static final DeferredRegister<PowerType<?>> POWER_TYPES = DeferredRegister.create(
        POWER_TYPES_KEY,
        "artofparrying"
    );

    private NeoOriginsCompat() {
    }

    public static void register(IEventBus modBus) {
        // The entry is added before the register is attached to the bus, so it is included when
        // the registry event fires.
        POWER_TYPES.register("parry", NeoOriginsParryPower::new);
        POWER_TYPES.register(modBus);
    }

    public static boolean canParry(ServerPlayer player) {
        ParryPermission permission = new ParryPermission();
        for (PowerHolder<?> holder : NeoOriginsAPI.powers(player)) {
            // A power counts only if its type is the parry power, its config decodes as the parry
            // config, and its condition holds for this player. Other powers are skipped.
            if (holder.type() instanceof NeoOriginsParryPower && holder.config() instanceof NeoOriginsParryPower.Config config && holder.isConditionSatisfied(player)) {
                permission.accept(config.enabled(), config.priority());
            }
        }
        // With no matching power, the permission receives no input, and its default decides.
        return permission.isEnabled();
    }
}
