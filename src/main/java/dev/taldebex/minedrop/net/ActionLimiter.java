/*
 * Limits actions per player: each allow call refills that player's bucket by the ticks since the
 * last call, then spends one token or refuses. A new bucket starts full; forget removes one player
 * and clear removes all.
 */
package dev.taldebex.minedrop.net;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Per-player token bucket: up to 20 actions stored, refilled at 0.5 actions per server tick. */
public final class ActionLimiter {
    private static final double CAPACITY = 20.0D;

    private static final class Bucket {
        double tokens = CAPACITY;
        long tick;

        Bucket(long tick) {
            this.tick = tick;
        }
    }

    private final Map<UUID, Bucket> players = new HashMap<>();

    public boolean allow(UUID player, long tick) {
        Bucket b = players.computeIfAbsent(player, ignored -> new Bucket(tick));
        // Elapsed ticks are clamped at zero, so an older tick adds nothing; for example 3 tokens
        // and 10 ticks later give 3 + 5 = 8, capped at 20.
        b.tokens = Math.min(CAPACITY, b.tokens + Math.max(0L, tick - b.tick) * 0.5D);
        b.tick = tick;
        // With less than one token the call is refused and nothing is spent.
        if (b.tokens < 1.0D)
            return false;
        b.tokens -= 1.0D;
        return true;
    }

    public void forget(UUID player) {
        players.remove(player);
    }

    public void clear() {
        players.clear();
    }
}
