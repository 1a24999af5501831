// Stand-in for Curios' CuriosApi: every player gets its own curio slots (ring x2, necklace x1) on first use.
package top.theillusivec4.curios.api;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    // Weak keys: a player object that left or died takes its slots with it, as a new one starts empty.
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {
    }

    /** Host: equip with getCuriosInventory(player).get().getCurios().get("ring").getStacks().setStackInSlot(0, stack). */
    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) return Optional.empty();
        return Optional.of(INVENTORIES.computeIfAbsent(entity, player -> {
            Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
            curios.put("ring", slots(2));
            curios.put("necklace", slots(1));
            return () -> curios;
        }));
    }

    private static ICurioStacksHandler slots(int count) {
        ItemStack[] stacks = new ItemStack[count];
        Arrays.fill(stacks, ItemStack.EMPTY);
        IDynamicStackHandler handler = new IDynamicStackHandler() {
            @Override
            public int getSlots() {
                return stacks.length;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return stacks[slot];
            }

            @Override
            public void setStackInSlot(int slot, ItemStack stack) {
                stacks[slot] = stack;
            }
        };
        return () -> handler;
    }
}
