/*
 * Checks a request to swap vault entries for a cheaper target item and builds a Plan with the
 * resulting vault, balance, sequence and refund, without changing the PlayerData it is given. plan
 * checks the client's sequence and the shape of the input, then sums the priced value of each
 * requested part. It compares the target's unit price and total against that sum and against the
 * values the client expected. It then copies the vault minus the taken counts and adds the target.
 * A broken rule or an arithmetic overflow yields a Plan holding only an Error, so callers must
 * check ok() first.
 */
package dev.taldebex.minedrop.economy;

import dev.taldebex.minedrop.data.PlayerData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

public final class ExchangeRules {
    /**
     * Upper bound on the number of uids in one request; longer lists fail as INVALID.
     */
    public static final int MAX_ITEMS = 12;

    /**
     * Reasons plan can refuse a request; a successful Plan carries a null error.
     */
    public enum Error {
        INVALID, STALE, MISSING, NOT_TRADEABLE,
        NOT_CHEAPER, TOO_EXPENSIVE, PRICE_CHANGED, FULL, OVERFLOW, NON_DIVISIBLE
    }

    /**
     * On success holds the new vault list, uid counter, balance and sequence for the caller to
     * store, plus the source value, target value and refund in hundredths; on failure the vault is
     * empty and all numbers are zero.
     */
    public record Plan(Error error, List<PlayerData.Entry> vault, long nextUid,
            long balance, long sequence, long sourceValue, long targetValue, long refund) {
        public boolean ok() {
            return error == null;
        }

        private static Plan fail(Error code) {
            return new Plan(code, List.of(), 0L, 0L, 0L, 0L, 0L, 0L);
        }
    }

    private ExchangeRules() {}

    /**
     * Largest targetCount accepted: 1024 when a fresh single class_1799 of the item reports
     * method_7914() above 1, otherwise 16.
     */
    public static int maxCount(class_1792 item) {
        return new class_1799(item).method_7914() > 1 ? 1024 : 16;
    }

    public static Plan plan(PlayerData data, PriceTable prices, long sequence,
            List<Long> uids, List<Integer> counts, class_1792 target, int targetCount,
            long expectedSource, long expectedTarget) {
        // The client must echo data.exchangeSequence exactly; a successful plan returns it plus
        // one, so once the caller stores that, replaying the old request fails as STALE.
        if (sequence != data.exchangeSequence) return Plan.fail(Error.STALE);
        if (uids.isEmpty() || uids.size() > MAX_ITEMS || uids.size() != counts.size()
                || targetCount <= 0 || targetCount > maxCount(target))
            return Plan.fail(Error.INVALID);

        // Maps each uid to the count taken from it; putIfAbsent doubles as the duplicate-uid
        // check, and the map later drives the vault rebuild.
        Map<Long, Integer> take = new HashMap<>();
        try {
            long source = 0L;
            // Lowest single-item price among the inputs; the target must be strictly cheaper per
            // unit than this.
            long cheapestUnit = Long.MAX_VALUE;
            for (int index = 0; index < uids.size(); index++) {
                int count = counts.get(index);
                if (count <= 0 || take.putIfAbsent(uids.get(index), count) != null)
                    return Plan.fail(Error.INVALID);
                PlayerData.Entry entry = data.find(uids.get(index));
                if (entry == null || count > entry.stack.method_7947())
                    return Plan.fail(Error.MISSING);
                if (!prices.tradeable(entry.stack)) return Plan.fail(Error.NOT_TRADEABLE);
                long value = prices.value(entry.stack.method_46651(count));
                long unit = prices.value(entry.stack.method_46651(1));
                // A non-positive price means the part cannot be valued and is reported as
                // OVERFLOW.
                if (value <= 0L || unit <= 0L) return Plan.fail(Error.OVERFLOW);
                // For a partial take, the taken part plus the remainder must price exactly like
                // the whole stack; e.g. whole 1000, taken part 300, rest 700 passes, while any
                // rounding or content mismatch fails as NON_DIVISIBLE.
                if (count < entry.stack.method_7947() && Math.addExact(value,
                        prices.value(entry.stack.method_46651(
                                entry.stack.method_7947() - count))) != prices.value(entry.stack))
                    return Plan.fail(Error.NON_DIVISIBLE);
                source = Math.addExact(source, value);
                cheapestUnit = Math.min(cheapestUnit, unit);
            }

            class_1799 prize = new class_1799(target);
            if (!prices.tradeable(prize)) return Plan.fail(Error.NOT_TRADEABLE);
            long unit = prices.value(prize);
            if (unit <= 0L) return Plan.fail(Error.OVERFLOW);
            // Equal unit prices fail too, so an exchange only ever moves to a strictly cheaper
            // item.
            if (unit >= cheapestUnit) return Plan.fail(Error.NOT_CHEAPER);
            long targetValue = Math.multiplyExact(unit, targetCount);
            // Checks that two targets cost exactly twice one; only such a linear target may be
            // asked for in counts above one, and the same flag decides below between merging and
            // adding a separate entry.
            boolean linearTarget = prices.value(prize.method_46651(2)) == Math.multiplyExact(unit, 2);
            if (!linearTarget && targetCount > 1) return Plan.fail(Error.NON_DIVISIBLE);
            // The target must be worth strictly less than the inputs, keeping refund positive;
            // e.g. source 1000, unit 90, count 10 gives 900 and a refund of 100.
            if (targetValue >= source) return Plan.fail(Error.TOO_EXPENSIVE);
            // Both totals must match what the client showed, so any price change between display
            // and submit fails as PRICE_CHANGED.
            if (source != expectedSource || targetValue != expectedTarget)
                return Plan.fail(Error.PRICE_CHANGED);

            long refund = source - targetValue;
            long balance = Math.addExact(data.balance, refund);
            long nextSequence = Math.incrementExact(data.exchangeSequence);
            // Slots needed as the ceiling of targetCount over method_7914(), e.g. 130 over 64
            // gives 3; the following addExact result is dropped and only checks that nextUid can
            // advance that far without overflow.
            int slots = (targetCount + prize.method_7914() - 1) / prize.method_7914();
            Math.addExact(data.nextUid, slots);

            // Built on a fresh PlayerData so a later FULL leaves the caller's data untouched;
            // entries whose whole count is taken are not copied.
            PlayerData replacement = new PlayerData();
            replacement.nextUid = data.nextUid;
            for (PlayerData.Entry entry : data.vault) {
                int left = entry.stack.method_7947() - take.getOrDefault(entry.uid, 0);
                if (left > 0)
                    replacement.vault.add(new PlayerData.Entry(entry.uid, entry.stack.method_46651(left)));
            }
            if (linearTarget) {
                // Any nonzero return from addMerged fails the whole plan as FULL.
                if (replacement.addMerged(prize.method_46651(targetCount)) != 0)
                    return Plan.fail(Error.FULL);
            } else {
                // A non-linear target always has count one here, so it needs one free entry below
                // VAULT_LIMIT.
                if (replacement.vault.size() >= PlayerData.VAULT_LIMIT)
                    return Plan.fail(Error.FULL);
                replacement.addSeparate(prize);
            }
            return new Plan(null, replacement.vault, replacement.nextUid,
                    balance, nextSequence, source, targetValue, refund);
        } catch (ArithmeticException exception) {
            // Every exact-arithmetic overflow above ends here as OVERFLOW.
            return Plan.fail(Error.OVERFLOW);
        }
    }
}
