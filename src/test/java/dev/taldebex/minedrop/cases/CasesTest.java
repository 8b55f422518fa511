/*
 * Unit tests for the case arithmetic, with no running host. They cover drop weights from item
 * values and rounding prices up to three significant digits. They also cover the category of each
 * case id, the enchantment bonus when nothing is found, and rarity from value against price.
 */
package dev.taldebex.minedrop.cases;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2378;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_7924;

import org.junit.jupiter.api.Test;

class CasesTest {
    @Test
    void weightsGiveTheTiersTheirMassesOrEqualSharesWithTooFewValues() {
        // Thresholds 100 and 250 both make 0.36 of the odds pay; 100 gives the cheaper case. Under it
        // 10 and 30 are both below the floor of 35 and share 0.64; above it weight falls as value^-1.2.
        double[] v = {10, 30, 100, 250, 2000};
        // Above the floor each weight falls as value^-1.2, so 250's weight is 100's times 0.4^1.2
        // ≈ 0.333; r is that ratio.
        double r = Math.pow(100 / 250.0, 1.2);
        // 0.64 is split evenly over 10 and 30, and 0.35 over 100 and 250 in the ratio 1 : r. 0.01
        // goes to 2000, and the whole adds up to 1.
        assertArrayEquals(new double[]{0.32, 0.32, 0.35 / (1 + r), 0.35 * r / (1 + r), 0.01},
                Cases.weights(v, v), 1e-6);
        double[] two = {5, 5, 7};
        // With only the values 5, 5 and 7, no tiers are formed and each gets an equal third.
        assertArrayEquals(new double[]{1 / 3.0, 1 / 3.0, 1 / 3.0}, Cases.weights(two, two));
    }

    @Test
    void roundUp3RoundsUpToThreeSignificantDigitsAndAtLeastOne() {
        // 0 becomes 1 because the result is at least one. 1001 becomes 1010 and 12345 becomes
        // 12400, since anything past the third significant digit rounds up.
        assertEquals(1, Cases.roundUp3(0));
        assertEquals(999, Cases.roundUp3(999));
        assertEquals(1000, Cases.roundUp3(1000));
        assertEquals(1010, Cases.roundUp3(1001));
        assertEquals(12400, Cases.roundUp3(12345));
    }

    @Test
    void everyCategoryHasItsCasesAndUnlistedIdsAreUseful() {
        Map<String, String> ids = Map.of("garden", "build", "snack", "farm", "mobs", "hunt", "penny", "fun",
                "scrap", "ores", "beach", "adventure", "king", "legend", "magic", "useful");
        ids.forEach((id, category) -> assertEquals(category, Cases.categoryOf(id), id));
        // The ids cover every category and no others, so each category has at least one case.
        assertEquals(Set.copyOf(Cases.CATEGORIES), Set.copyOf(ids.values()));
    }

    @Test
    void bonusWithNoEnchantmentFoundGrowsTheStackByHalfOrDouble() {
        // none holds an empty class_2378 of class_1887, so the bonus can find no enchantment to
        // apply.
        class_5455 none = new class_5455().add(new class_2378<class_1887>(class_7924.field_41265));
        // A fixed seed makes the twenty draws the same on every run.
        class_5819 random = class_5819.method_43049(7);
        Set<Integer> counts = new HashSet<>();
        for (int i = 0; i < 20; i++)
            counts.add(EnchantBonus.apply(new class_1799(class_1802.field_8477, 3), random, none).method_7947());
        assertEquals(Set.of(5, 6), counts); // 4.5 rounds up
        // an enchantable book finds nothing here: one becomes two either way
        class_1799 book = EnchantBonus.apply(new class_1799(class_1802.field_8529), random, none);
        assertEquals(2, book.method_7947());
        // method_7942 staying false shows nothing was applied to the book.
        assertFalse(book.method_7942());
    }

    @Test
    void rarityFollowsTheRatioOfValueToPrice() {
        // A price of 0 gives MILSPEC. At price 100 the bounds show that a ratio of 0.29 is still
        // CONSUMER and 0.3 starts MILSPEC.
        assertEquals(Rarity.MILSPEC, Rarity.of(500, 0));
        assertEquals(Rarity.CONSUMER, Rarity.of(29, 100));
        assertEquals(Rarity.MILSPEC, Rarity.of(30, 100));
        assertEquals(Rarity.RESTRICTED, Rarity.of(80, 100));
        assertEquals(Rarity.CLASSIFIED, Rarity.of(200, 100));
        assertEquals(Rarity.COVERT, Rarity.of(500, 100));
        assertEquals(Rarity.GOLD, Rarity.of(1500, 100));
    }
}
