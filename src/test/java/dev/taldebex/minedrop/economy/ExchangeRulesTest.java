/*
 * Checks that ExchangeRules.plan refuses bad trades, looking only at the error() of the plan it
 * returns. A plan gets the vault data, the price table, a sequence number, the uids and counts of
 * vault entries to give, the target item and count, and two totals. In every case here those
 * totals are the source and target values at the table's prices, e.g. 2 of A at 100 gives 200 and
 * 20 of B at 10 gives 200.
 */
package dev.taldebex.minedrop.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.taldebex.minedrop.data.PlayerData;
import dev.taldebex.minedrop.economy.ExchangeRules.Error;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ExchangeRulesTest {
    private static final class_1792 A = class_1802.field_8045; // 100 each
    private static final class_1792 B = class_1802.field_8046; // 10 each
    private static final class_1792 FREE = class_1802.field_8054; // no price
    private static final class_1792 ONE = class_1802.field_8103; // 5, stacks to 1
    private final PriceTable prices = new PriceTable(Map.of(A, 100L, B, 10L, ONE, 5L), Map.of());
    private final PlayerData data = new PlayerData();
    private long a, free;

    /**
     * JUnit builds a new test instance per method, so each test starts from this vault: 10 A, 5 B
     * and 3 FREE as separate entries and a balance of 1000, with the uids of A and FREE kept for
     * the requests.
     */
    @BeforeEach
    void vault() {
        a = data.addSeparate(new class_1799(A, 10)).uid;
        data.addSeparate(new class_1799(B, 5));
        free = data.addSeparate(new class_1799(FREE, 3)).uid;
        data.balance = 1000;
    }

    private Error error(long seq, List<Long> uids, List<Integer> counts, class_1792 target, int n, long src, long tgt) {
        return ExchangeRules.plan(data, prices, seq, uids, counts, target, n, src, tgt).error();
    }

    /**
     * Single-entry form with sequence 0.
     */
    private Error error(long uid, int count, class_1792 target, int n, long src, long tgt) {
        return error(0, List.of(uid), List.of(count), target, n, src, tgt);
    }

    @Test
    void requestsThatDoNotMatchTheVaultOrTheRules() {
        // An empty list of entries to give.
        assertEquals(Error.INVALID, error(0, List.of(), List.of(), B, 1, 0, 10));
        // Thirteen entries of one A each are refused.
        assertEquals(Error.INVALID, error(0, Collections.nCopies(13, a), Collections.nCopies(13, 1), B, 1, 1300, 10));
        // Two counts for one uid: the lists differ in length.
        assertEquals(Error.INVALID, error(0, List.of(a), List.of(1, 1), B, 1, 100, 10));
        // The same uid listed twice.
        assertEquals(Error.INVALID, error(0, List.of(a, a), List.of(1, 1), B, 1, 200, 10));
        // Giving 0 of an entry.
        assertEquals(Error.INVALID, error(a, 0, B, 1, 0, 10));
        // Asking for 0 of the target.
        assertEquals(Error.INVALID, error(a, 1, B, 0, 100, 0));
        // 1025 of B, a target worth 10250, is refused.
        assertEquals(Error.INVALID, error(a, 1, B, 1025, 100, 10250));
        // Seventeen of ONE, an item that stacks to 1, are refused.
        assertEquals(Error.INVALID, error(a, 1, ONE, 17, 100, 85));
        // Uid 999 was never added to the vault.
        assertEquals(Error.MISSING, error(999, 1, B, 1, 100, 10));
        // Eleven A asked from an entry that holds 10.
        assertEquals(Error.MISSING, error(a, 11, B, 1, 1100, 10));
        // Neither the given item nor the target may lack a price.
        assertEquals(Error.NOT_TRADEABLE, error(free, 1, B, 1, 0, 10));
        assertEquals(Error.NOT_TRADEABLE, error(a, 1, FREE, 1, 100, 0));
        assertEquals(Error.NOT_CHEAPER, error(a, 2, A, 1, 200, 100));
        // A target worth as much as the source, 200 against 200, is refused.
        assertEquals(Error.TOO_EXPENSIVE, error(a, 2, B, 20, 200, 200));
        // None of the refused plans changed the vault: entry a still holds its 10 A.
        assertEquals(10, data.find(a).stack.method_7947());
    }

    @Test
    void fullVaultNonDivisibleStackAndOverflow() {
        // 600 entries: 59 of the target top up its entry, the last one finds no room.
        while (data.vault.size() < 600) data.addSeparate(new class_1799(ONE));
        assertEquals(Error.FULL, error(a, 9, B, 60, 900, 600));
        // Two containers with contents: one of them is not worth half of both.
        class_1799 boxes = new class_1799(A, 2);
        boxes.method_57379(class_9334.field_49622, class_9288.method_57493(List.of(new class_1799(B, 3))));
        PlayerData other = new PlayerData();
        long box = other.addSeparate(boxes).uid;
        // Source 130 is one box at 100 plus its 3 B at 10 each.
        assertEquals(Error.NON_DIVISIBLE, ExchangeRules.plan(other, prices, 0, List.of(box), List.of(1), B, 1, 130, 10).error());
        // Five below Long.MAX_VALUE, a trade of 100 against 10 is reported as OVERFLOW.
        data.balance = Long.MAX_VALUE - 5;
        assertEquals(Error.OVERFLOW, error(a, 1, B, 1, 100, 10));
    }
}
