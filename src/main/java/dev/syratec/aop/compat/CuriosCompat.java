/*
 * Gathers the non-empty stacks from a player's Curios slots and hands them to the parry API as
 * equipment contexts. The `register` method adds `equipped` as an equipment source, so it must run
 * before the API asks for equipment. Stacks are reported in slot-identifier order, then by slot
 * index.
 */
package dev.syratec.aop.compat;

import dev.syratec.aop.api.ParryApi;
import dev.syratec.aop.api.ParryContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosCompat {
    private CuriosCompat() {
    }

    public static void register() {
        ParryApi.registerEquipmentSource(CuriosCompat::equipped);
    }

    private static List<ParryContext> equipped(ServerPlayer player) {
        List<ParryContext> result = new ArrayList<>();
        // A player without a Curios inventory skips this block, so the list comes back empty.
        // Sorting by key makes the order of contexts the same on every call.
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> inventory.getCurios().entrySet().stream()
            .sorted(Map.Entry.comparingByKey())
            .forEach(entry -> {
                IDynamicStackHandler stacks = entry.getValue().getStacks();
                for (int slot = 0; slot < stacks.getSlots(); slot++) {
                    ItemStack stack = stacks.getStackInSlot(slot);
                    if (!stack.isEmpty()) {
                        // The identifier and slot index are kept with the stack, so the context
                        // points to its exact slot.
                        result.add(new ParryContext(player, stack, entry.getKey(), slot));
                    }
                }
            }));
        return result;
    }
}
