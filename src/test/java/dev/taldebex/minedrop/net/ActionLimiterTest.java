package dev.taldebex.minedrop.net;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class ActionLimiterTest {
    private final ActionLimiter limiter = new ActionLimiter();
    private final UUID player = UUID.randomUUID();

    private void drain(long tick) {
        for (int i = 0; i < 20; i++) assertTrue(limiter.allow(player, tick), "action " + i + " of the burst");
    }

    @Test
    void burstOfTwentyThenRefusedWithoutAWholeToken() {
        drain(100);
        assertFalse(limiter.allow(player, 100));
        // One tick refills half an action: still not a whole one.
        assertFalse(limiter.allow(player, 101));
        // The half from tick 101 and another half make one.
        assertTrue(limiter.allow(player, 102));
        assertFalse(limiter.allow(player, 102));
    }

    @Test
    void refillIsCappedAtTheBurstAndAnEarlierTickAddsNothing() {
        drain(0);
        // A thousand idle ticks still give only twenty.
        drain(1000);
        assertFalse(limiter.allow(player, 1000));
        assertFalse(limiter.allow(player, 500));
    }

    @Test
    void forgetAndClearStartPlayersFull() {
        UUID other = UUID.randomUUID();
        drain(5);
        for (int i = 0; i < 20; i++) limiter.allow(other, 5);
        limiter.forget(player);
        drain(5);
        assertFalse(limiter.allow(player, 5));
        limiter.clear();
        drain(5);
        assertTrue(limiter.allow(other, 5));
    }
}
