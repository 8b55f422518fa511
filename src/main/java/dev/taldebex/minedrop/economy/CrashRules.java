package dev.taldebex.minedrop.economy;

import net.minecraft.class_5819;

// CRASH: a multiplier climbs from 1.00× along f(t) = e^(g·t); the round
// busts at a hidden point drawn so that chance(point ≥ x) ≈ RTP / x.
public final class CrashRules {
    /** Return-to-player: chance(point ≥ x) = RTP / x for all x ≥ 1. */
    public static final double RTP = 0.90;

    /** Growth rate: multiplier reaches ×2 after ln2/g ≈ 4.95s. */
    public static final double GROWTH = 0.14;

    public static final long LAUNCH_MS = 1200;
    public static final int MAX_X100 = 100000;
    public static final int MIN_AUTO_X100 = 101;
    public static final long MIN_BET = 10;
    public static final long MAX_BET = 1_000_000_000;

    public static final int FEED_X100 = 200;

    public static final int ANNOUNCE_X100 = 1000;

    private CrashRules() {}

    /** The curve position ms milliseconds into a round (×100), capped at MAX_X100. */
    public static int x100At(long ms) {
        if (ms <= 0) return 100;
        double m = Math.exp(GROWTH * ms / 1000.0);
        // The 1e-9 stops floating error, such as 1.9999999, from dropping a value one step below
        // the curve.
        return (int) Math.min(MAX_X100, Math.floor(m * 100.0 + 1e-9));
    }

    /** Continuous multiplier the given number of seconds into a round. */
    public static double multAt(double seconds) {
        return seconds <= 0 ? 1.0 : Math.exp(GROWTH * seconds);
    }

    /** Round-relative ms at which the curve first REACHES x100 (0 for ≤1×). */
    public static long msFor(int x100) {
        if (x100 <= 100) return 0;
        // Example: ×2 gives ln 2 / 0.14 × 1000 ≈ 4951.1, rounded up to 4952 ms.
        return (long) Math.ceil(Math.log(x100 / 100.0) / GROWTH * 1000.0);
    }

    /** The crash multiplier (×100) for one round. u is uniform on [0,1). */
    public static int rollCrash(class_5819 r) {
        double u = r.method_43058();
        // Example: u = 0.55 gives 2.00×. Any u below 0.1 gives less than 1×, which is raised to
        // 100, a bust at the start.
        double x = RTP / (1.0 - u);
        int x100 = (int) Math.min(MAX_X100, Math.floor(x * 100.0));
        return Math.max(100, x100);
    }

    /** Chance that the crash point lands above x100, capped at 1. */
    public static double chanceToReach(int x100) {
        // Matches rollCrash: landing above x100 means reaching x100 + 1, with chance 90 / (x100 +
        // 1). For 200 that is about 0.448.
        return Math.min(1.0, 90.0 / (x100 + 1));
    }

    /** Cash-out payout: bet × x100 / 100, floored. */
    public static long payout(long bet, int x100) {
        // Within the limits this cannot overflow, since MAX_BET × MAX_X100 is 1e14. Example: a bet
        // of 250 at 137 pays 342.
        return bet * x100 / 100;
    }

    /** "×1.37" */
    public static String text(int x100) {
        // Two-digit padding keeps 105 as "×1.05" rather than "×1.5".
        return "×" + (x100 / 100) + "." + String.format("%02d", x100 % 100);
    }
}
