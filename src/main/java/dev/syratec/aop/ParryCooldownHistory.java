/*
 * Gives a per-item parry duration lookup, which may return null.
 */
package dev.syratec.aop;

import net.minecraft.world.item.Item;

public interface ParryCooldownHistory {
    Integer parry$duration(Item item);
}
