/*
 * Keeps a global registry that maps items to parry accessories, plus a list of equipment sources,
 * and combines the two when a parry is resolved. resolve asks every source for the player's
 * equipped stacks and finds an accessory for each non-empty stack. A registered entry is used
 * first; otherwise the item itself is used if it implements IParryAccessory. Each accessory found
 * adjusts one shared ParryModifiers in source order. The returned Resolved holds those modifiers
 * and later replays onParrySuccess to exactly the same accessories.
 */
package dev.syratec.aop.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.Item;

/**
 * One registry of parry accessories and equipment sources.
 */
public final class ParryApi {
    /**
     * Registering the same item again replaces the earlier accessory; ConcurrentHashMap rejects
     * null keys and values anyway, and requireNonNull makes that failure explicit at the call.
     */
    private static final ConcurrentHashMap<Item, IParryAccessory> ACCESSORIES = new ConcurrentHashMap<>();
    /**
     * CopyOnWriteArrayList lets resolve iterate a snapshot while sources are being added;
     * duplicates are kept, so a source added twice is queried twice.
     */
    private static final List<Function<ServerPlayer, List<ParryContext>>> SOURCES = new CopyOnWriteArrayList<>();

    private ParryApi() {
    }

    public static void registerAccessory(Item item, IParryAccessory accessory) {
        ACCESSORIES.put(Objects.requireNonNull(item), Objects.requireNonNull(accessory));
    }

    public static void registerAccessory(Item item, BiConsumer<ParryContext, ParryModifiers> configure,
                                         BiConsumer<ParryContext, DamageSource> success) {
        // Both callbacks are checked here so a missing one fails at registration rather than in
        // the middle of a parry.
        Objects.requireNonNull(configure);
        Objects.requireNonNull(success);
        registerAccessory(item, new IParryAccessory() {
            @Override
            public void configureParry(ParryContext context, ParryModifiers modifiers) {
                configure.accept(context, modifiers);
            }

            @Override
            public void onParrySuccess(ParryContext context, DamageSource source) {
                success.accept(context, source);
            }
        });
    }

    /** Registers by item id; an unknown id throws IllegalArgumentException. */
    public static void registerAccessory(String itemId, BiConsumer<ParryContext, ParryModifiers> configure,
                                         BiConsumer<ParryContext, DamageSource> success) {
        // tryParse returns null for a malformed id, and that case is folded into the same
        // IllegalArgumentException as a well-formed id that is absent from the item registry.
        ResourceLocation id = ResourceLocation.tryParse(Objects.requireNonNull(itemId));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("Unknown parry accessory item: " + itemId);
        }
        registerAccessory(BuiltInRegistries.ITEM.get(id), configure, success);
    }

    public static void registerEquipmentSource(Function<ServerPlayer, List<ParryContext>> source) {
        SOURCES.add(Objects.requireNonNull(source));
    }

    /** Computes the final modifiers and prepares the success notification. */
    public static Resolved resolve(ServerPlayer player, int cooldown, int window, boolean refund) {
        // The base cooldown, window and refund flag seed one modifiers object that every matching
        // accessory mutates in turn, so later accessories see changes made by earlier ones.
        ParryModifiers modifiers = new ParryModifiers(cooldown, window, refund);
        ArrayList<Equipped> equipped = new ArrayList<>();
        for (Function<ServerPlayer, List<ParryContext>> source : SOURCES) {
            for (ParryContext context : source.apply(player)) {
                // Empty stacks are skipped before lookup, so no accessory is ever configured or
                // notified with an empty stack.
                if (context.stack().isEmpty()) continue;
                Item item = context.stack().getItem();
                IParryAccessory accessory = ACCESSORIES.get(item);
                // An explicit registration takes precedence over an item that implements the
                // interface itself.
                if (accessory == null && item instanceof IParryAccessory implementation) {
                    accessory = implementation;
                }
                if (accessory == null) continue;
                accessory.configureParry(context, modifiers);
                // The same item reported in two contexts, for example by two sources, is
                // configured twice and will be notified twice.
                equipped.add(new Equipped(context, accessory));
            }
        }
        // List.copyOf freezes the participants, so onSuccess notifies exactly the accessories that
        // shaped these modifiers, even if registrations change afterwards.
        return new Resolved(modifiers, List.copyOf(equipped));
    }

    public static final class Resolved {
        private final ParryModifiers modifiers;
        private final List<Equipped> equipped;

        private Resolved(ParryModifiers modifiers, List<Equipped> equipped) {
            this.modifiers = modifiers;
            this.equipped = equipped;
        }

        public ParryModifiers modifiers() {
            return modifiers;
        }

        /**
         * Notifies in configuration order, each accessory with its own context; calling this again
         * notifies them all again.
         */
        public void onSuccess(DamageSource source) {
            for (Equipped entry : equipped) {
                entry.accessory.onParrySuccess(entry.context, source);
            }
        }
    }

    private record Equipped(ParryContext context, IParryAccessory accessory) {
    }
}
