/*
 * Checks UpgradeRules: the win chance computed from stake and target values, the width in degrees
 * of a secret zone placed inside the win zone and the test for whether a spin lands in it, and the
 * weighted roll of secret multipliers and their text.
 */
package dev.taldebex.minedrop.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_5819;

import org.junit.jupiter.api.Test;

class UpgradeRulesTest {
    @Test
    void chanceIsTheStakesShareCappedAndZeroWithoutAnUpgrade() {
        // A stake of 30 against a target of 100 wins with chance 0.3.
        assertEquals(0.3, UpgradeRules.chance(30, 100), 1e-12);
        // 96 of 100 would be 0.96, but the chance is capped at 0.95.
        assertEquals(0.95, UpgradeRules.chance(96, 100), 1e-12);
        assertEquals(0.0, UpgradeRules.chance(0, 100));
        // Both a zero stake and a target no dearer than the stake give 0.
        assertEquals(0.0, UpgradeRules.chance(100, 100));
    }

    @Test
    void secretZoneSitsMidWinZoneWithClampedWidth() {
        assertEquals(50.0, UpgradeRules.secretZoneDeg(0.5), 1e-9);
        assertEquals(12.6, UpgradeRules.secretZoneDeg(0.1), 1e-9);
        assertEquals(8.0, UpgradeRules.secretZoneDeg(0.05), 1e-9);
        // At chance 0.01 the zone is 3.6 degrees, the whole win zone (0.01 × 360).
        assertEquals(3.6, UpgradeRules.secretZoneDeg(0.01), 1e-9);
        // At chance 0.5 the zone is 25 degrees either side of 0.25.
        assertTrue(UpgradeRules.inSecretZone(0.5, 0.25));
        assertTrue(UpgradeRules.inSecretZone(0.5, 0.25 + 24.9 / 360));
        assertFalse(UpgradeRules.inSecretZone(0.5, 0.25 - 25.1 / 360));
        // 0.0 lies at the win zone's edge, 90 degrees from the zone's centre, so it is outside.
        assertFalse(UpgradeRules.inSecretZone(0.5, 0.0));
    }

    @Test
    void secretMultipliersFollowTheirWeights() {
        class_5819 random = class_5819.method_43049(7);
        int[] hits = new int[UpgradeRules.SECRET_MULTS.length];
        for (int i = 0; i < 20_000; i++) {
            double m = UpgradeRules.rollSecretMultiplier(random);
            int k = 0;
            while (UpgradeRules.SECRET_MULTS[k] != m) k++;
            hits[k]++;
        }
        int[] weights = {45, 30, 17, 8};
        // The weights sum to 100, so over 20 000 rolls weight w expects w × 200 hits; a tolerance
        // of 200 hits is one percentage point.
        for (int k = 0; k < hits.length; k++) assertEquals(weights[k] * 200, hits[k], 200, "multiplier " + k);
        // A whole multiplier is shown without ".0".
        assertEquals("3", UpgradeRules.multText(3.0));
        assertEquals("2.5", UpgradeRules.multText(2.5));
    }
}
