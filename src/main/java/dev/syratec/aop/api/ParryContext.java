package dev.syratec.aop.api;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Identifies a currently equipped item. */
public record ParryContext(ServerPlayer player, ItemStack stack, String slotIdentifier, int slotIndex) {}
