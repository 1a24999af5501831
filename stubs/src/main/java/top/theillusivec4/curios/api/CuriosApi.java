// Stand-in for Curios' CuriosApi: every player gets its own curio slots (ring x2, necklace x1) on first use.
package top.theillusivec4.curios.api;

import java.util.Arrays;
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
    // Weak keys: a player object that is gone takes its slots along; a respawned one starts empty.
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    /** Host: equip with getCuriosInventory(player).get().getCurios().get("ring").getStacks().setStackInSlot(0, stack). */
    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) return Optional.empty();
        return Optional.of(INVENTORIES.computeIfAbsent(entity, player -> {
            Map<String, ICurioStacksHandler> curios = Map.of("ring", new Slots(2), "necklace", new Slots(1));
            return () -> curios;
        }));
    }

    private record Slots(ItemStack[] stacks) implements ICurioStacksHandler, IDynamicStackHandler {
        Slots(int count) {
            this(new ItemStack[count]);
            Arrays.fill(stacks, ItemStack.EMPTY);
        }

        public IDynamicStackHandler getStacks() {
            return this;
        }

        public int getSlots() {
            return stacks.length;
        }

        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        public void setStackInSlot(int slot, ItemStack stack) {
            stacks[slot] = stack;
        }
    }
}
