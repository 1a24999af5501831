/*
 * Holds the hits that arrive while a parry waits for confirmation, and resolves only once, either
 * on a matching reply or after a 20-tick timeout. If the parry is confirmed, the first hit is
 * absorbed and the rest are replayed. Otherwise the parry state is cancelled and every hit is
 * replayed.
 */
package dev.syratec.aop;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

final class ParryConfirmation<T> {
    private static final int TIMEOUT_TICKS = 20;
    /**
     * Limits the queue so a burst of hits cannot grow it without bound.
     */
    private static final int MAX_QUEUED_HITS = 64;
    private final int id;
    private final ParryState state;
    private final BooleanSupplier confirm;
    private final Consumer<T> replay;
    private final ArrayList<T> hits = new ArrayList<>();
    private int ticks = TIMEOUT_TICKS;
    private boolean resolved;

    static <T> ParryConfirmation<T> begin(
            int id,
            ParryState state,
            T hit,
            BooleanSupplier confirm,
            Consumer<T> replay
    ) {
        // Returns null when the state does not enter confirmation, so callers must check for null.
        return state.awaitConfirmation()
                ? new ParryConfirmation<>(id, state, hit, confirm, replay)
                : null;
    }

    private ParryConfirmation(
            int id,
            ParryState state,
            T hit,
            BooleanSupplier confirm,
            Consumer<T> replay
    ) {
        this.id = id;
        this.state = state;
        this.confirm = confirm;
        this.replay = replay;
        hits.add(hit);
    }

    int id() {
        return id;
    }

    boolean matches(int requestId) {
        return !resolved && id == requestId;
    }

    boolean queue(T hit) {
        // A false result tells the caller this object did not take the hit.
        if (resolved || hits.size() >= MAX_QUEUED_HITS) {
            return false;
        }

        hits.add(hit);
        return true;
    }

    boolean reply(int requestId, boolean visible) {
        if (!matches(requestId)) {
            return false;
        }

        // Setting this flag before confirm runs makes any re-entrant reply or queue call fail.
        resolved = true;
        boolean blocked = false;
        try {
            blocked = visible && confirm.getAsBoolean();
        } finally {
            // Because this sits in finally, the state is cancelled even if confirm throws.
            if (!blocked) {
                state.cancelConfirmation();
            }
        }

        // For example, with three queued hits, a block replays hits 1 and 2, and a miss replays
        // all three.
        for (int i = blocked ? 1 : 0; i < hits.size(); i++) {
            replay.accept(hits.get(i));
        }
        return true;
    }

    boolean tick() {
        // After 20 calls with no reply, this resolves as unconfirmed.
        if (!resolved && --ticks <= 0) {
            reply(id, false);
        }
        return resolved;
    }

    /**
     * Cancels the state without replaying any queued hit.
     */
    void discard() {
        resolved = true;
        state.cancelConfirmation();
    }
}
