/*
 * Checks CrashRules against itself: msFor must return the first millisecond at which x100At
 * reaches a multiplier given in hundredths, x100At tops out at 100_000, and rolled crash points
 * stay in range and come out above a multiplier about as often as chanceToReach says.
 */
package dev.taldebex.minedrop.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_5819;

import org.junit.jupiter.api.Test;

class CrashRulesTest {
    @Test
    void msForIsTheFirstMillisecondTheCurveReachesAMultiplier() {
        assertEquals(0, CrashRules.msFor(100));
        for (int x : new int[]{101, 150, 200, 350, 1000, 100_000}) {
            long ms = CrashRules.msFor(x);
            // x100At(ms - 1) falling short proves no earlier millisecond reaches x, so msFor gives
            // the first hit and not just some later one.
            assertTrue(CrashRules.x100At(ms) >= x && CrashRules.x100At(ms - 1) < x, "x100 " + x);
        }
        assertEquals(100_000, CrashRules.x100At(1_000_000_000L));
    }

    @Test
    void crashPointsFollowTheShownChance() {
        class_5819 random = class_5819.method_43049(8);
        int n = 20_000, above100 = 0, above200 = 0;
        for (int i = 0; i < n; i++) {
            int x = CrashRules.rollCrash(random);
            assertTrue(x >= 100 && x <= 100_000);
            // Strictly above, so a roll of exactly 100 (×1.00) counts in neither total.
            if (x > 100) above100++;
            if (x > 200) above200++;
        }
        // Over 20 000 rolls each observed share must lie within 0.01 of the stated chance.
        assertEquals(CrashRules.chanceToReach(100), above100 / (double) n, 0.01);
        assertEquals(CrashRules.chanceToReach(200), above200 / (double) n, 0.01);
        assertEquals("×1.05", CrashRules.text(105));
    }
}
