/*
 * Records the last positive cooldown given to each item, so the parry code can read that length
 * later through `ParryCooldownHistory`.
 */
package dev.syratec.aop.mixin;

import dev.syratec.aop.ParryCooldownHistory;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemCooldowns.class)
public abstract class ItemCooldownsMixin implements ParryCooldownHistory {
    @Unique
    private final Map<Item, Integer> parry$durations = new HashMap<>();

    /**
     * Injecting at HEAD records the duration before the method body runs.
     */
    @Inject(method = "addCooldown", at = @At("HEAD"))
    private void parry$record(Item item, int duration, CallbackInfo callback) {
        // A zero or negative duration is not stored, so the previous positive value stays in the
        // map.
        if (duration > 0) {
            this.parry$durations.put(item, duration);
        }
    }

    @Override
    public Integer parry$duration(Item item) {
        // Returns null for an item that has never received a positive cooldown.
        return this.parry$durations.get(item);
    }
}
