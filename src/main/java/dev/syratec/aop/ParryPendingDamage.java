/*
 * Tracks at most one outstanding parry check per player, using identity-keyed static maps shared
 * by every call. request opens a check through ParryConfirmation.begin and asks the client through
 * ParryNetwork. Later hits on that player are queued onto the open check. A reply carrying the
 * matching id finishes the check, and tick drops checks whose player is no longer valid or whose
 * confirmation reports completion. Stored hits come back through replay, which applies them with
 * player.hurt while the player is marked in REPLAYING.
 */
package dev.syratec.aop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class ParryPendingDamage {
    private static final Map<ServerPlayer, Pending> PENDING = new IdentityHashMap<>();
    private static final Set<ServerPlayer> REPLAYING = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Pre-incremented in request, so the first check id is 1; the value is never reset by clear.
     */
    private static int nextId;

    private ParryPendingDamage() {}

    public static boolean isReplaying(ServerPlayer player) {
        return REPLAYING.contains(player);
    }

    /**
     * Returns true only when an open check accepted the hit. When the confirmation refuses it, the
     * check is finished as not visible and the caller gets false.
     */
    public static boolean queue(ServerPlayer player, DamageSource source, float amount) {
        Pending pending = PENDING.get(player);
        if (pending == null) return false;
        if (!pending.confirmation.queue(new Hit(source, amount))) {
            finish(player, pending, false);
            return false;
        }
        return true;
    }

    public static boolean request(ServerPlayer player, ParryState state, DamageSource source,
                                  float amount, Entity sourceEntity, BooleanSupplier confirm) {
        // A second request while one is open is rejected rather than replacing the first.
        if (PENDING.containsKey(player) || !ParryNetwork.canCheck(player)) return false;
        ParryConfirmation<Hit> confirmation = ParryConfirmation.begin(
                ++nextId, state, new Hit(source, amount), confirm, hit -> replay(player, hit));
        // begin may return null, in which case nothing is stored and nothing is sent to the
        // client.
        if (confirmation == null) return false;
        Pending pending = new Pending(player.serverLevel(), confirmation);
        PENDING.put(player, pending);
        // The client receives the confirmation id and the attacker's entity id; reply must echo
        // that id to be accepted.
        ParryNetwork.check(player, confirmation.id(), sourceEntity.getId());
        return true;
    }

    public static void reply(ServerPlayer player, int requestId, boolean visible) {
        Pending pending = PENDING.get(player);
        // Replies with a stale or foreign id are ignored and leave the check pending.
        if (pending != null && pending.confirmation.matches(requestId)) finish(player, pending, visible);
    }

    public static void tick() {
        // Iterates over a copy because discard and remove change PENDING inside the loop.
        for (var entry : new ArrayList<>(PENDING.entrySet())) {
            ServerPlayer player = entry.getKey();
            Pending pending = entry.getValue();
            if (!valid(player, pending)) {
                discard(player);
                continue;
            }
            // The two-argument remove deletes only if this exact Pending is still mapped.
            if (pending.confirmation.tick()) PENDING.remove(player, pending);
        }
    }

    public static void discard(ServerPlayer player) {
        Pending pending = PENDING.remove(player);
        if (pending != null) pending.confirmation.discard();
    }

    public static void clear() {
        for (ServerPlayer player : new ArrayList<>(PENDING.keySet())) discard(player);
    }

    private static boolean valid(ServerPlayer player, Pending pending) {
        return player.isAlive()
                && !player.isRemoved()
                && !player.hasDisconnected()
                && !player.isSpectator()
                && player.serverLevel() == pending.level;
    }

    private static void finish(ServerPlayer player, Pending pending, boolean visible) {
        // Makes finish take effect once: if the entry was already removed or replaced, nothing is
        // answered.
        if (!PENDING.remove(player, pending)) return;
        // A player who died, left, turned spectator or changed level gets the check discarded
        // instead of answered.
        if (!valid(player, pending)) {
            pending.confirmation.discard();
            return;
        }
        pending.confirmation.reply(pending.confirmation.id(), visible);
    }

    private static void replay(ServerPlayer player, Hit hit) {
        if (!player.isAlive()) return;
        // The flag is visible to code running inside hurt through isReplaying; finally clears it
        // even if hurt throws.
        REPLAYING.add(player);
        try {
            player.hurt(hit.source, hit.amount);
        } finally {
            REPLAYING.remove(player);
        }
    }

    private record Pending(ServerLevel level, ParryConfirmation<Hit> confirmation) {}
    private record Hit(DamageSource source, float amount) {}
}
