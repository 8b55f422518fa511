package dev.taldebex.minedrop.economy;

import net.minecraft.class_5819;

public final class UpgradeRules {

    public static final double RTP = 1.0;
    public static final double MAX_CHANCE = 0.95;
    public static final double MIN_CHANCE = 0.01;

    /** Fixed chance of the secret event. */
    public static final double SECRET_CHANCE = 0.05;

    /** Secret-win multipliers and their fixed weights (sum 100), rarest = highest. */
    public static final double[] SECRET_MULTS = {2.5, 3.0, 4.0, 5.0};
    private static final int[] SECRET_WEIGHTS = {45, 30, 17, 8};

    private UpgradeRules() {}

    /** Exact win chance for a stake-to-target attempt, capped at {@link #MAX_CHANCE}. */
    public static double chance(long stake, long target) {
        // A target at or below the stake is not an upgrade, and a non-positive stake would give a
        // zero or negative chance, so both yield 0.
        if (stake <= 0 || target <= stake) return 0.0D;
        // Stake 30 for target 100 gives 0.30; stake 96 for target 100 gives 0.96, which is capped
        // to 0.95.
        return Math.min(MAX_CHANCE, stake * RTP / target);
    }

    /** Secret-ring arc width in degrees: ~35% of the win zone, clamped to 8–50 and never wider than the win zone. */
    public static double secretZoneDeg(double chance) {
        double arc = chance * 360.0D;
        // At chance 0.5 the arc is 180°, 35% of that is 63°, clamped to 50°. At chance 0.01 the
        // arc is 3.6°, so the 8° floor still gives 3.6°.
        return Math.min(arc, Math.min(50.0D, Math.max(8.0D, arc * 0.35D)));
    }

    /** Secret ring sits at the centre of the win zone; true if the roll lands inside it. */
    public static boolean inSecretZone(double chance, double roll) {
        // The roll is compared in degrees against the midpoint of the win zone, which starts at 0
        // and ends at chance.
        return Math.abs((roll - chance / 2.0D) * 360.0D) <= secretZoneDeg(chance) / 2.0D;
    }

    public static double rollSecretMultiplier(class_5819 random) {
        int total = 0;
        for (int w : SECRET_WEIGHTS) total += w;
        // With weights 45, 30, 17 and 8, r=80 passes 45 and 30 and stops on 17, returning 4.0.
        int r = random.method_43048(total);
        for (int i = 0; i < SECRET_WEIGHTS.length; i++) {
            r -= SECRET_WEIGHTS[i];
            if (r < 0) return SECRET_MULTS[i];
        }
        // Only reached if the weights do not add up to total.
        return SECRET_MULTS[0];
    }

    /** Multiplier chip text: integral multipliers render without a trailing ".0". */
    public static String multText(double m) {
        return m == Math.floor(m) ? Integer.toString((int) m) : Double.toString(m);
    }
}
