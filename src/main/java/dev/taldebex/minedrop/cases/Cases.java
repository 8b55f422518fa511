/*
 * Turns fixed prize pools into priced case definitions, using the registries of a running server
 * and a PriceTable. specs describes each pool as a chained Spec builder. build passes every Spec
 * to finish, which keeps only priced stacks, skips thin pools and asks weights for drop weights.
 * finish then derives the price from the weighted expected prize value divided by RTP. weights
 * tries pool values as thresholds, and fillTier splits the weight into a cheap tier, a middle tier
 * and a top tier for each one. It keeps the split whose share of prizes worth at least the case
 * price comes closest to 36%. build sorts the finished cases free-first, then by ascending price,
 * and logs each price.
 */
package dev.taldebex.minedrop.cases;

import dev.taldebex.minedrop.MineDrop;
import dev.taldebex.minedrop.economy.Money;
import dev.taldebex.minedrop.economy.PriceTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1772;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1887;
import net.minecraft.class_1889;
import net.minecraft.class_1893;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Пулы кейсов. Бесплатные кейсы идут первыми, остальные — по возрастанию цены; у всех RTP=90%.
 * Вес призов: обратно пропорционален стоимости — частые дешёвые,
 * редкие топовые. Цена кейса выводится автоматически из EV (см. finish()).
 */
public final class Cases {
    /** Процент, возвращаемый игроку в среднем. */
    public static final double RTP = 0.90;
    /**
     * Weight mass given to the top tier, the prizes whose value equals the pool maximum. If
     * several prizes share that maximum, they split the 1% equally.
     */
    private static final double TOP_CHANCE = 0.01;
    /**
     * Weight mass for the middle tier, from the threshold up to but excluding the maximum.
     * Together with the 0.64 in weights and TOP_CHANCE, the three masses add up to 1.
     */
    private static final double PAYING_CHANCE = 0.35;
    /**
     * Holds only static members and is never instantiated.
     */
    private Cases() {
    }

    /**
     * A mutable pool builder used only inside specs. Each add returns the same instance so calls
     * can be chained, and free() only sets a flag.
     */
    private static final class Spec {
        /**
         * Used both as the CaseDef id and as the key that categoryOf maps to a category.
         */
        final String id;
        /**
         * Passed unchanged to CaseDef. Every value in specs has its top byte set to 0xFF.
         */
        final int color;
        /**
         * Built once from the icon item in the constructor, so a pool's icon stack is separate
         * from its prize stacks.
         */
        final class_1799 icon;
        /**
         * Stays false unless free() is called. In specs, only the "free" pool calls it.
         */
        boolean free;
        /**
         * Prizes in insertion order. The same item may appear several times with different counts,
         * and each entry becomes its own drop.
         */
        final List<class_1799> items = new ArrayList<>();

        /**
         * The icon item is wrapped in a new stack. The prize list starts empty.
         */
        Spec(String id, int color, class_1792 icon) {
            this.id = id;
            this.color = color;
            this.icon = new class_1799(icon);
        }

        /**
         * The count is given to the stack constructor as is, so a prize's value comes from the
         * whole stack.
         */
        Spec add(class_1792 item, int count) {
            items.add(new class_1799(item, count));
            return this;
        }

        /**
         * Shorthand for a single-item prize.
         */
        Spec add(class_1792 item) {
            return add(item, 1);
        }

        /**
         * Adds a ready stack, such as a book, a potion or an armor set, without copying it.
         */
        Spec add(class_1799 stack) {
            items.add(stack);
            return this;
        }

        /**
         * Marks the case as free. build then places it before every paid case.
         */
        Spec free() {
            this.free = true;
            return this;
        }
    }

    /** Строит все кейсы из пулов {@link #specs}, цену выводит из EV. */
    public static List<CaseDef> build(MinecraftServer server, PriceTable prices) {
        // One registry lookup serves the whole call: specs uses it to build book prizes, and
        // finish receives the same registry access for EnchantBonus.
        class_7225.class_7226<class_1887> ench = server.method_30611().method_46762(class_7924.field_41265);
        // A fresh Spec list is built on every call, so no pool state is carried between calls.
        List<Spec> specs = specs(ench);
        List<CaseDef> out = new ArrayList<>();
        for (Spec s : specs) {
            // finish returns null when a pool has fewer than three priced prizes, and such pools
            // are left out of the result.
            CaseDef def = finish(s, prices, server.method_30611());
            if (def != null) out.add(def);
        }
        // The key is !free, and false sorts before true, so free cases come first. Within each
        // group, cases go by ascending price. Because of this, the order in specs does not affect
        // the result.
        out.sort(Comparator.comparing((CaseDef c) -> !c.free())
                .thenComparingLong(CaseDef::price));
        // Builds a single log line of id=price pairs separated by spaces. The trailing space is
        // trimmed before logging.
        StringBuilder log = new StringBuilder();
        for (CaseDef c : out) {
            log.append(c.id()).append('=').append(Money.format(c.price())).append(' ');
        }
        MineDrop.LOG.info("Кейсы: {}", log.toString().trim());
        return out;
    }

    /**
     * Returns null for thin pools. Otherwise it returns a CaseDef whose price ensures the expected
     * payout is at most RTP of the price.
     */
    private static CaseDef finish(Spec s, PriceTable prices, class_5455 access) {
        // эффективная стоимость приза: 90% номинала + 10% ожидаемой стоимости с бонусом зачарования
        List<class_1799> stacks = new ArrayList<>();
        for (class_1799 stack : s.items) {
            // Prizes the PriceTable values at zero or below are dropped here, so they never get a
            // weight and never count toward the three-prize minimum.
            if (prices.value(stack) > 0) stacks.add(stack);
        }
        // Weights needs at least three distinct values to find a usable threshold. With fewer
        // stacks, no tiering is possible.
        if (stacks.size() < 3) return null; // слишком бедный пул — пропускаем
        double[] values = new double[stacks.size()];
        double[] effective = new double[stacks.size()];
        long[] boostedValues = new long[stacks.size()];
        for (int i = 0; i < stacks.size(); i++) {
            // values holds the plain price, used for tiering and for the drop's nominal value.
            // effective feeds the expected value and the price.
            values[i] = prices.value(stacks.get(i));
            boostedValues[i] = EnchantBonus.expectedValue(stacks.get(i), prices, access);
            effective[i] = 0.9 * values[i] + 0.1 * boostedValues[i];
        }
        // Returns fractions that sum to roughly 1. They are turned back into integer weights
        // below.
        double[] w = weights(values, effective);
        List<CaseDef.Drop> drops = new ArrayList<>();
        double wSum = 0;
        double evSum = 0;
        for (int i = 0; i < stacks.size(); i++) {
            // Weights become parts per million with a floor of 1, so even a tiny weight keeps a
            // chance to drop. For example, w = 0.0000004 rounds to 0 and becomes 1, while w =
            // 0.0052 becomes 5200.
            int wi = (int) Math.max(1, Math.round(1_000_000 * w[i]));
            long boosted = boostedValues[i];
            // The drop stores the rounded integer weight and the price cut to a long. The price is
            // computed from the same integer weights, so it matches the odds actually used.
            drops.add(new CaseDef.Drop(stacks.get(i), wi, (long) values[i], boosted));
            wSum += wi;
            // Summed with the integer weights, not the fractions, so any rounding in wi is
            // reflected in the expected value.
            evSum += wi * (0.9 * values[i] + 0.1 * boosted);
        }
        // Sorting happens after the sums, so the most valuable drops come first without changing
        // the expected value.
        drops.sort(Comparator.comparingLong(CaseDef.Drop::value).reversed());
        // цена: 3 значащих цифры, гарантированно не ниже EV/RTP (тогда RTP ≤ 90%).
        double ev = evSum / wSum;
        // Example: an EV of 1234.4 divided by 0.9 is 1371.56, which ceil makes 1372, and roundUp3
        // raises that to 1380. Rounding only goes up, so the price never drops below EV/RTP.
        long price = roundUp3((long) Math.ceil(ev / RTP));
        // The category comes from the id, and every case uses the same EnchantBonus.CHANCE.
        return new CaseDef(s.id, categoryOf(s.id), s.icon, s.color, price, s.free, EnchantBonus.CHANCE, drops);
    }

    /** Категории кейсов. */
    public static final List<String> CATEGORIES =
            List.of("build", "farm", "hunt", "fun", "useful", "ores", "adventure", "legend");

    /** Категория каждого кейса. Новый кейс без записи упадёт в «useful». */
    static String categoryOf(String id) {
        // Matching is on the exact id. Pools listed in specs with no entry here, namely starter,
        // alchemist, smith, magic and free, fall to "useful" through default.
        return switch (id) {
            case "builder", "lumber", "decor", "garden" -> "build";
            case "farmer", "autofarm", "engineer", "kitchen", "seeds", "snack" -> "farm";
            case "hunter", "warrior", "armor", "sets", "trials", "mobs" -> "hunt";
            case "party", "fisher", "treasure", "poor", "crumbs", "penny" -> "fun";
            case "digger", "miner", "diamond", "netherite", "bastion", "scrap" -> "ores";
            case "ocean", "ancient", "nether", "end", "sky", "dragon", "beach" -> "adventure";
            case "legend", "king" -> "legend";
            // "useful" is in CATEGORIES, so an unlisted id still gets a valid category.
            default -> "useful";
        };
    }

    /**
     * Подбирает веса: призы дешевле порога получают 64% суммарно, от порога до максимума —
     * {@link #PAYING_CHANCE}, максимум пула — {@link #TOP_CHANCE}. Порог выбирается так, чтобы
     * доля призов не дешевле цены кейса была ближе всего к {@link #PAYING_CHANCE} + {@link #TOP_CHANCE};
     * при равенстве — с меньшей ценой.
     */
    static double[] weights(double[] values, double[] effective) {
        // With an empty array, max falls back to 0, no threshold is tried, and the equal-weight
        // fallback returns an empty array.
        double max = Arrays.stream(values).max().orElse(0);
        double[] best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        long bestPrice = Long.MAX_VALUE;
        // в качестве порога перебираем все различные стоимости пула
        for (double threshold : Arrays.stream(values).distinct().sorted().toArray()) {
            // Thresholds are tried in ascending order. The lowest value always leaves tier 0 empty
            // and the maximum always leaves tier 1 empty. Only values strictly between them can
            // pass, so the pool needs at least three distinct values. A fresh candidate array is
            // used for each threshold, so a rejected one never leaks into the chosen weights.
            double[] candidate = new double[values.length];
            // Every value lands in exactly one tier: below the threshold, from the threshold to
            // just below max, or equal to max. So once all three calls succeed, every slot has a
            // weight. If any tier is empty, the threshold is skipped.
            if (!fillTier(candidate, values, threshold, max, 0, 0.64)
                    || !fillTier(candidate, values, threshold, max, 1, PAYING_CHANCE)
                    || !fillTier(candidate, values, threshold, max, 2, TOP_CHANCE)) continue;
            double weightSum = 0;
            double ev = 0;
            for (int i = 0; i < candidate.length; i++) {
                // Uses the same per-million rounding with a floor of 1 as finish. That way, the
                // price computed for a candidate here matches the price finish will compute from
                // the chosen weights.
                candidate[i] = Math.max(1, Math.round(candidate[i] * 1_000_000));
                weightSum += candidate[i];
                ev += candidate[i] * effective[i];
            }
            // The weighted mean of effective value, divided by RTP, rounded up by ceil and then by
            // roundUp3. This mirrors the formula in finish.
            long price = roundUp3((long) Math.ceil(ev / weightSum / RTP));
            double paying = 0;
            for (int i = 0; i < values.length; i++) {
                // Compares each prize's plain value, not its effective value, against the
                // candidate's own price. paying is the chance that one opening returns at least
                // what the case costs.
                if (values[i] >= price) paying += candidate[i] / weightSum;
            }
            // The target is PAYING_CHANCE + TOP_CHANCE = 0.36. For example, paying = 0.40 scores
            // 0.04 and paying = 0.33 scores 0.03, so the second one wins.
            double score = Math.abs(paying - PAYING_CHANCE - TOP_CHANCE);
            // A new candidate must beat the current score by more than 1e-9. Scores within 1e-9
            // count as equal, and then the lower price wins. Among scores that are exactly equal
            // in price, the earlier and lower threshold is kept.
            if (score < bestScore - 1e-9
                    || (Math.abs(score - bestScore) < 1e-9 && price < bestPrice)) {
                bestScore = score;
                bestPrice = price;
                best = candidate;
            }
        }
        // Returned before the division by a million because these weights are already fractions.
        // For example, four prizes get 0.25 each, which finish turns into 250000 each.
        if (best == null) { // ни один порог не подошёл — равные веса
            best = new double[values.length];
            Arrays.fill(best, 1.0 / values.length);
            return best;
        }
        // Turns the integer weights back into fractions. finish then multiplies them by a million
        // again and rounds.
        for (int i = 0; i < best.length; i++) best[i] /= 1_000_000;
        return best;
    }

    /**
     * Наполняет tier 0 (дешевле threshold), 1 (от threshold до максимума) или 2 (значение = max).
     * Возвращает false, если в уровень не попал ни один приз.
     */
    private static boolean fillTier(double[] weights, double[] values, double threshold,
                                    double max, int tier, double mass) {
        // Writes only the indices of its own tier. Slots filled by earlier tier calls on the same
        // array are left alone.
        double sum = 0;
        for (int i = 0; i < values.length; i++) {
            // Tier 0 is strictly below the threshold, tier 1 runs from the threshold up to but not
            // including max, and tier 2 is exactly max. The same predicate is repeated below, and
            // the two copies must stay identical.
            boolean included = tier == 0 ? values[i] < threshold
                    : tier == 1 ? values[i] >= threshold && values[i] < max : values[i] == max;
            if (included) {
                // Cheaper prizes get more raw weight, via threshold/value to the power 1.2. Values
                // at or below 35% of the threshold share the cap of (1/0.35)^1.2, about 3.53.
                // Example with threshold 100: value 20 gives about 3.53, value 50 gives 2^1.2,
                // about 2.30, and after scaling to 0.64 they get about 0.388 and 0.252.
                weights[i] = Math.pow(threshold / Math.max(values[i], threshold * 0.35), 1.2);
                sum += weights[i];
            }
        }
        // With the positive values that finish passes in, the sum is zero only when no prize falls
        // in the tier. The method then returns before writing anything.
        if (sum == 0) return false;
        for (int i = 0; i < values.length; i++) {
            boolean included = tier == 0 ? values[i] < threshold
                    : tier == 1 ? values[i] >= threshold && values[i] < max : values[i] == max;
            // Scales the tier so its weights add up to exactly mass, which keeps each tier's total
            // fixed whatever its number of prizes.
            if (included) weights[i] *= mass / sum;
        }
        return true;
    }

    /** Округление вверх до 3 значащих цифр. */
    static long roundUp3(long cents) {
        // Values below 1000 already have at most three digits and are returned unchanged. Zero and
        // negative values become 1, so a price is never zero. For example, 999 stays 999 and 0
        // becomes 1.
        if (cents < 1_000) return Math.max(1, cents);
        long unit = 1;
        while (cents / unit >= 1_000) unit *= 10;
        // Ceiling division to a multiple of unit: (12345 + 99) / 100 * 100 = 12400. Values already
        // on the grid, such as 12300, stay the same.
        return (cents + unit - 1) / unit * unit;
    }

    /**
     * Resolves key through the given lookup and builds the prize stack at the given level. specs
     * calls it with levels from 1 to 5.
     */
    private static class_1799 book(class_7225.class_7226<class_1887> ench,
                                   class_5321<class_1887> key, int level) {
        return class_1772.method_7808(
                new class_1889(ench.method_46747(key), level));
    }

    /**
     * The order here is only the order in which finish sees the pools, because build re-sorts the
     * results. Each pool's priced prizes must span at least three distinct values, or finish or
     * weights will skip it or give equal weights.
     */
    private static List<Spec> specs(class_7225.class_7226<class_1887> enchants) {
        List<Spec> list = new ArrayList<>();
        // In every pool, the third constructor argument is the icon only. It is not a prize unless
        // it is added again, as crumbs does with field_8229.
        list.add(new Spec("crumbs", 0xFFC9B08A, class_1802.field_8229).add(class_1802.field_8583, 4)
                .add(class_1802.field_20412, 32).add(class_1802.field_8810, 8).add(class_1802.field_8713, 2)
                .add(class_1802.field_33401, 2).add(class_1802.field_8512, 4).add(class_1802.field_8229)
                .add(class_1802.field_8810, 2).add(class_1802.field_8279, 2).add(class_1802.field_8276, 4)
                .add(class_1802.field_8606, 4).add(class_1802.field_8176, 2).add(class_1802.field_8107, 16)
                .add(class_1802.field_8229, 3).add(class_1802.field_8810, 4).add(class_1802.field_8713)
                .add(class_1802.field_27022).add(class_1802.field_8620).add(class_1802.field_8687)
                .add(class_1802.field_8695).add(class_1802.field_8687, 2));
        // Entries of the same item at different counts, here field_20412 at 32 and 64, get
        // different values. They can end up in different weight tiers.
        list.add(new Spec("penny", 0xFFD8A657, class_1802.field_8397).add(class_1802.field_20412, 32)
                .add(class_1802.field_20412, 64).add(class_1802.field_8583, 8).add(class_1802.field_33400)
                .add(class_1802.field_8759, 4).add(class_1802.field_8279).add(class_1802.field_8229, 2)
                .add(class_1802.field_8810, 4).add(class_1802.field_8713).add(class_1802.field_8725)
                .add(class_1802.field_33401).add(class_1802.field_8759).add(class_1802.field_27022)
                .add(class_1802.field_8745, 2).add(class_1802.field_17531, 12).add(class_1802.field_8713, 2)
                .add(class_1802.field_27022, 2).add(class_1802.field_8620).add(class_1802.field_8687)
                .add(class_1802.field_8695).add(class_1802.field_8687, 4));
        list.add(new Spec("seeds", 0xFF8BD45A, class_1802.field_8317).add(class_1802.field_8317, 16)
                .add(class_1802.field_8179, 4).add(class_1802.field_8567, 4).add(class_1802.field_8648, 16)
                .add(class_1802.field_17520, 4).add(class_1802.field_17518, 2).add(class_1802.field_8497, 8)
                .add(class_1802.field_17531, 4).add(class_1802.field_16998, 16).add(class_1802.field_28659, 8)
                .add(class_1802.field_8324, 16).add(class_1802.field_20414, 2).add(class_1802.field_17534)
                .add(class_1802.field_8179, 16).add(class_1802.field_17518, 8).add(class_1802.field_8071)
                .add(class_1802.field_8597).add(class_1802.field_8071, 3).add(class_1802.field_8463));
        list.add(new Spec("beach", 0xFFF0D98C, class_1802.field_8858).add(class_1802.field_8858, 32)
                .add(class_1802.field_17532, 32).add(class_1802.field_17524, 8).add(class_1802.field_8696, 16)
                .add(class_1802.field_8794, 4).add(class_1802.field_8429, 4).add(class_1802.field_19060, 8)
                .add(class_1802.field_8209, 8).add(class_1802.field_28410, 4).add(class_1802.field_8429, 8)
                .add(class_1802.field_8846, 4).add(class_1802.field_8323, 4).add(class_1802.field_17498, 16)
                .add(class_1802.field_8161).add(class_1802.field_8864).add(class_1802.field_8864, 3));
        list.add(new Spec("snack", 0xFFE89A5A, class_1802.field_8741).add(class_1802.field_8423, 8)
                .add(class_1802.field_8208).add(class_1802.field_8229, 2).add(class_1802.field_8279, 2)
                .add(class_1802.field_8373, 2).add(class_1802.field_8176, 2).add(class_1802.field_8512, 8)
                .add(class_1802.field_8741, 4).add(class_1802.field_8261, 4).add(class_1802.field_20417, 4)
                .add(class_1802.field_17534, 2).add(class_1802.field_8176, 8).add(class_1802.field_8071)
                .add(class_1802.field_17534, 4).add(class_1802.field_8071, 4).add(class_1802.field_8463, 2));
        list.add(new Spec("mobs", 0xFF7FB069, class_1802.field_8470).add(class_1802.field_8511, 16)
                .add(class_1802.field_8606, 8).add(class_1802.field_8276, 8).add(class_1802.field_8107, 16)
                .add(class_1802.field_8153, 8).add(class_1802.field_8680, 4).add(class_1802.field_8245, 4)
                .add(class_1802.field_8054, 8).add(class_1802.field_8777, 4).add(class_1802.field_8745, 4)
                .add(class_1802.field_8634).add(class_1802.field_8894).add(class_1802.field_8614)
                .add(class_1802.field_8073).add(class_1802.field_8634, 4).add(class_1802.field_8070, 2)
                .add(class_1802.field_8634, 16));
        list.add(new Spec("scrap", 0xFFB0B8C0, class_1802.field_8675).add(class_1802.field_8675, 4)
                .add(class_1802.field_8397, 4).add(class_1802.field_33401, 2).add(class_1802.field_33401, 4)
                .add(class_1802.field_27022, 4).add(class_1802.field_33400, 2).add(class_1802.field_8620, 2)
                .add(class_1802.field_8884).add(class_1802.field_16539, 2).add(class_1802.field_33402, 2)
                .add(class_1802.field_8868).add(class_1802.field_8620, 4).add(class_1802.field_8550)
                .add(class_1802.field_27022, 8).add(class_1802.field_8695, 4).add(class_1802.field_8773)
                .add(class_1802.field_8477));
        // The only pool marked free(). build places it first, and it still gets a computed price,
        // which is logged like any other. Its id is not listed in categoryOf, so it falls under
        // "useful".
        list.add(new Spec("free", 0xFF4BE39A, class_1802.field_8106).free().add(class_1802.field_8229, 4)
                .add(class_1802.field_8107, 16).add(class_1802.field_8279, 4).add(class_1802.field_8276, 8)
                .add(class_1802.field_8606, 8).add(class_1802.field_8741, 4).add(class_1802.field_8810, 16)
                .add(class_1802.field_8280, 16).add(class_1802.field_8745, 4).add(class_1802.field_8261, 8)
                .add(class_1802.field_8176, 8).add(class_1802.field_8583, 16).add(class_1802.field_8868)
                .add(class_1802.field_8713, 8).add(class_1802.field_8725, 8).add(class_1802.field_8687, 2)
                .add(class_1802.field_8620, 3).add(class_1802.field_8550).add(class_1802.field_8403)
                .add(class_1802.field_8759, 8).add(class_1802.field_27022, 8).add(class_1802.field_8695, 3)
                .add(class_1802.field_8687, 4).add(class_1802.field_8477).add(class_1802.field_8463));
        // A short pool. After prizes with no price are dropped, it still has to keep three priced
        // stacks to pass finish.
        list.add(new Spec("poor", 0xFF9C7A54, class_1802.field_8831).add(class_1802.field_8583, 32)
                .add(class_1802.field_33401, 8).add(class_1802.field_8713, 4).add(class_1802.field_20412, 64)
                .add(class_1802.field_8229, 8).add(class_1802.field_8810, 16).add(class_1802.field_8176, 8)
                .add(class_1802.field_8583, 16).add(class_1802.field_8620, 2).add(class_1802.field_8713, 8)
                .add(class_1802.field_8695, 2).add(class_1802.field_8687, 4).add(class_1802.field_8477));
        list.add(new Spec("garden", 0xFFE88AC8, class_1802.field_28651).add(class_1802.field_8880, 16)
                .add(class_1802.field_8491, 16).add(class_1802.field_8324, 32).add(class_1802.field_8497, 64)
                .add(class_1802.field_16998, 32).add(class_1802.field_28654, 16).add(class_1802.field_28652, 4)
                .add(class_1802.field_20414, 8).add(class_1802.field_43195, 4).add(class_1802.field_42711, 4)
                .add(class_1802.field_20416, 2).add(class_1802.field_20414, 16).add(class_1802.field_20416, 4)
                .add(class_1802.field_43195, 8).add(class_1802.field_8463).add(class_1802.field_43193));
        // The starter pool has no entry in categoryOf, so its category becomes "useful".
        list.add(new Spec("starter", 0xFF9AD66F, class_1802.field_8387).add(class_1802.field_20412, 64)
                .add(class_1802.field_8229, 16).add(class_1802.field_8810, 32).add(class_1802.field_8255)
                .add(class_1802.field_8176, 16).add(class_1802.field_8371).add(class_1802.field_8550)
                .add(class_1802.field_8403).add(class_1802.field_8583, 32).add(class_1802.field_8620, 8)
                .add(class_1802.field_8523).add(class_1802.field_8463).add(class_1802.field_8477, 3)
                .add(class_1802.field_8377));
        list.add(new Spec("lumber", 0xFFB8894E, class_1802.field_8475).add(class_1802.field_8118, 64)
                .add(class_1802.field_17535, 16).add(class_1802.field_8279, 8).add(class_1802.field_8125, 16)
                .add(class_1802.field_8583, 32).add(class_1802.field_8170, 32).add(class_1802.field_42692, 32)
                .add(class_1802.field_8475).add(class_1802.field_8583, 64).add(class_1802.field_8463)
                .add(class_1802.field_8556).add(class_1802.field_8463, 3));
        list.add(new Spec("digger", 0xFFA88A6A, class_1802.field_8699).add(class_1802.field_29025, 64)
                .add(class_1802.field_8110, 64).add(class_1802.field_8145, 32).add(class_1802.field_27020, 32)
                .add(class_1802.field_19060, 16).add(class_1802.field_27063, 16).add(class_1802.field_33400, 4)
                .add(class_1802.field_8713, 16).add(class_1802.field_8759, 16).add(class_1802.field_33400, 8)
                .add(class_1802.field_8620, 16).add(class_1802.field_8250).add(class_1802.field_8477, 2)
                .add(class_1802.field_8477, 5));
        list.add(new Spec("party", 0xFFFF7AC8, class_1802.field_8639).add(class_1802.field_8543, 16).add(class_1802.field_8533)
                .add(class_1802.field_8184).add(class_1802.field_8803, 16).add(class_1802.field_17534, 2)
                .add(class_1802.field_8719, 4).add(class_1802.field_27070).add(class_1802.field_8639, 32)
                .add(class_1802.field_8175).add(class_1802.field_8448).add(class_1802.field_8643, 8)
                .add(class_1802.field_8045).add(class_1802.field_8626, 8).add(class_1802.field_39057)
                .add(class_1802.field_16315).add(class_1802.field_8565).add(class_1802.field_8681)
                .add(class_1802.field_8075).add(class_1802.field_23984).add(class_1802.field_8288));
        list.add(new Spec("decor", 0xFFF2B35A, class_1802.field_16539).add(class_1802.field_8074, 16)
                .add(class_1802.field_8143, 8).add(class_1802.field_8892, 8).add(class_1802.field_27024, 16)
                .add(class_1802.field_22017, 16).add(class_1802.field_27069, 8).add(class_1802.field_28408, 8)
                .add(class_1802.field_8056, 16).add(class_1802.field_8539, 4).add(class_1802.field_37539, 8)
                .add(class_1802.field_8177, 32).add(class_1802.field_16539, 8).add(class_1802.field_16315)
                .add(class_1802.field_8536, 8).add(class_1802.field_23983, 8).add(class_1802.field_8305, 8)
                .add(class_1802.field_8230, 8).add(class_1802.field_27071, 8).add(class_1802.field_8305, 32)
                .add(class_1802.field_27071, 32).add(class_1802.field_8305, 64));
        list.add(new Spec("autofarm", 0xFF7FD6A0, class_1802.field_8239).add(class_1802.field_17530, 4)
                .add(class_1802.field_8324, 64).add(class_1802.field_8187).add(class_1802.field_21086, 8)
                .add(class_1802.field_8705, 2).add(class_1802.field_8448, 2).add(class_1802.field_8537, 8)
                .add(class_1802.field_8249, 8).add(class_1802.field_8129, 32).add(class_1802.field_8848, 8)
                .add(class_1802.field_8828, 8).add(class_1802.field_8239, 4).add(class_1802.field_8836, 2)
                .add(class_1802.field_8793, 8).add(class_1802.field_46791, 4).add(class_1802.field_8354, 8)
                .add(class_1802.field_8239, 16).add(class_1802.field_46791, 16));
        // field_8071 at counts 4, 8 and 16 makes three separate drops whose values grow with the
        // count. Each gets its own weight from its value.
        list.add(new Spec("kitchen", 0xFFE8B070, class_1802.field_17534).add(class_1802.field_20417, 8)
                .add(class_1802.field_28659, 32).add(class_1802.field_17534, 4).add(class_1802.field_8176, 16)
                .add(class_1802.field_8741, 16).add(class_1802.field_8308, 8).add(class_1802.field_17534, 16)
                .add(class_1802.field_8071, 4).add(class_1802.field_8071, 8).add(class_1802.field_8071, 16)
                .add(class_1802.field_8463).add(class_1802.field_8463, 4).add(class_1802.field_8367));
        list.add(new Spec("builder", 0xFFD9A86C, class_1802.field_20390).add(class_1802.field_23837, 64)
                .add(class_1802.field_8118, 64).add(class_1802.field_20395, 64).add(class_1802.field_8280, 64)
                .add(class_1802.field_8260, 64).add(class_1802.field_20390, 64).add(class_1802.field_20402, 32)
                .add(class_1802.field_27064, 16).add(class_1802.field_8305, 16).add(class_1802.field_20405, 32)
                .add(class_1802.field_8494, 2).add(class_1802.field_8733, 4).add(class_1802.field_8603));
        list.add(new Spec("hunter", 0xFFD9654B, class_1802.field_8102).add(class_1802.field_8511, 64)
                .add(class_1802.field_8606, 32).add(class_1802.field_8276, 32).add(class_1802.field_8680, 16)
                .add(class_1802.field_8054, 32).add(class_1802.field_8777, 16).add(class_1802.field_8634, 8)
                .add(class_1802.field_8894, 8).add(class_1802.field_8614, 8).add(class_1802.field_8070, 8)
                .add(class_1802.field_8398).add(class_1802.field_8681).add(class_1802.field_8288)
                .add(class_1802.field_8791, 3));
        // Mixes a book from the lookup with plain items. The book's value and enchantment bonus
        // are priced like any other stack.
        list.add(new Spec("fisher", 0xFF4FA8E0, class_1802.field_8378).add(class_1802.field_8378)
                .add(class_1802.field_8429, 16).add(class_1802.field_8209, 16).add(class_1802.field_8175)
                .add(class_1802.field_8448).add(class_1802.field_8509, 32).add(class_1802.field_8864)
                .add(class_1802.field_8448, 3).add(class_1802.field_8864, 2).add(book(enchants, class_1893.field_9101, 1))
                .add(class_1802.field_8864, 4).add(class_1802.field_8090).add(class_1802.field_8864, 8)
                .add(class_1802.field_8207));
        // Every potion entry is a separate stack made by potion. The same potion entry,
        // field_8993, appears in two bottle items and is priced separately for each.
        list.add(new Spec("alchemist", 0xFFC070E0, class_1802.field_8740)
                .add(potion(class_1802.field_8574, class_1847.field_9005))
                .add(potion(class_1802.field_8574, class_1847.field_8978))
                .add(potion(class_1802.field_8436, class_1847.field_8980))
                .add(potion(class_1802.field_8574, class_1847.field_8992))
                .add(potion(class_1802.field_8574, class_1847.field_8993))
                .add(potion(class_1802.field_8574, class_1847.field_8969))
                .add(potion(class_1802.field_8574, class_1847.field_8981))
                .add(potion(class_1802.field_8150, class_1847.field_8993)).add(class_1802.field_8183, 16)
                .add(potion(class_1802.field_8574, class_1847.field_8990)).add(class_1802.field_8070, 4)
                .add(class_1802.field_8597, 8).add(potion(class_1802.field_8574, class_1847.field_8977))
                .add(class_1802.field_8463, 2).add(class_1802.field_8613, 16).add(class_1802.field_8367));
        list.add(new Spec("farmer", 0xFFB6D65A, class_1802.field_17528).add(class_1802.field_8179, 32)
                .add(class_1802.field_17518, 16).add(class_1802.field_17534, 4).add(class_1802.field_20416, 4)
                .add(class_1802.field_17528, 16).add(class_1802.field_21086, 8).add(class_1802.field_8618, 8)
                .add(class_1802.field_8597, 8).add(class_1802.field_8071, 8).add(class_1802.field_43193)
                .add(class_1802.field_8071, 16).add(class_1802.field_8463, 2).add(class_1802.field_8463, 6)
                .add(class_1802.field_8367));
        list.add(new Spec("engineer", 0xFFE04848, class_1802.field_8249).add(class_1802.field_8865, 32)
                .add(class_1802.field_8357, 8).add(class_1802.field_43194, 4).add(class_1802.field_8537, 8)
                .add(class_1802.field_8619, 8).add(class_1802.field_8857, 8).add(class_1802.field_8249, 8)
                .add(class_1802.field_8626, 16).add(class_1802.field_22420, 8).add(class_1802.field_8230, 8)
                .add(class_1802.field_8105, 8).add(class_1802.field_8239, 4).add(class_1802.field_8793, 8)
                .add(class_1802.field_8239, 16).add(class_1802.field_8793, 32));
        // The smith pool uses the default category because its id is missing from categoryOf.
        list.add(new Spec("smith", 0xFF8E9AA8, class_1802.field_8782).add(class_1802.field_8313).add(class_1802.field_8283)
                .add(class_1802.field_8218).add(class_1802.field_8743).add(class_1802.field_8873)
                .add(class_1802.field_8523).add(class_1802.field_41949).add(class_1802.field_41950)
                .add(class_1802.field_8620, 32).add(class_1802.field_8782).add(class_1802.field_8773, 4)
                .add(class_1802.field_41951).add(class_1802.field_41946).add(class_1802.field_41952)
                .add(class_1802.field_43198));
        list.add(new Spec("ancient", 0xFF2FB8B0, class_1802.field_37538).add(class_1802.field_37523, 64)
                .add(class_1802.field_27024, 16).add(class_1802.field_28101, 8).add(class_1802.field_43194, 8)
                .add(class_1802.field_37525, 2).add(class_1802.field_38746, 4).add(class_1802.field_38974, 3)
                .add(class_1802.field_38747).add(class_1802.field_41951).add(class_1802.field_38973)
                .add(class_1802.field_8348).add(class_1802.field_38746, 16).add(book(enchants, class_1893.field_38223, 3))
                .add(class_1802.field_43198).add(class_1802.field_8367));
        list.add(new Spec("ocean", 0xFF3FC2D9, class_1802.field_8207).add(class_1802.field_8434, 16)
                .add(class_1802.field_28354).add(class_1802.field_8662, 32).add(class_1802.field_8864, 2)
                .add(class_1802.field_8305, 8).add(class_1802.field_20406, 16).add(class_1802.field_8090)
                .add(class_1802.field_8535, 4).add(class_1802.field_8864, 8).add(class_1802.field_8207)
                .add(class_1802.field_8140).add(class_1802.field_8547));
        // Most prizes here come from book, so this pool depends on the lookup resolving every
        // listed key.
        list.add(new Spec("magic", 0xFFB04BFF, class_1802.field_8657).add(class_1802.field_8759, 16)
                .add(class_1802.field_8287, 8).add(book(enchants, class_1893.field_9111, 4))
                .add(book(enchants, class_1893.field_9119, 3)).add(book(enchants, class_1893.field_9118, 5))
                .add(book(enchants, class_1893.field_9131, 5)).add(book(enchants, class_1893.field_9101, 1))
                .add(book(enchants, class_1893.field_9129, 4)).add(book(enchants, class_1893.field_9130, 3))
                .add(book(enchants, class_1893.field_9110, 3)).add(class_1802.field_8657).add(class_1802.field_8287, 64)
                .add(class_1802.field_8802).add(class_1802.field_8377).add(book(enchants, class_1893.field_38223, 3))
                .add(class_1802.field_8058).add(class_1802.field_8367));
        list.add(new Spec("treasure", 0xFFE8C84A, class_1802.field_8204).add(class_1802.field_8895)
                .add(class_1802.field_8864, 2).add(class_1802.field_8463).add(class_1802.field_8620, 16)
                .add(class_1802.field_8687, 16).add(class_1802.field_8695, 16).add(class_1802.field_8477, 2)
                .add(class_1802.field_8687, 32).add(class_1802.field_8477, 4).add(class_1802.field_8494, 8)
                .add(class_1802.field_8207).add(class_1802.field_8367));
        list.add(new Spec("miner", 0xFF8FB3D9, class_1802.field_8787).add(class_1802.field_33401, 32)
                .add(class_1802.field_8725, 32).add(class_1802.field_8759, 32).add(class_1802.field_8620, 16)
                .add(class_1802.field_8687, 16).add(class_1802.field_8695, 16).add(class_1802.field_8773, 4)
                .add(class_1802.field_8477, 3).add(class_1802.field_8377).add(class_1802.field_8477, 8)
                .add(class_1802.field_8603).add(class_1802.field_22019, 2).add(class_1802.field_22020));
        list.add(new Spec("warrior", 0xFFE0A33F, class_1802.field_8802).add(class_1802.field_8255).add(class_1802.field_8399)
                .add(class_1802.field_8371).add(class_1802.field_8236, 32).add(class_1802.field_49098, 16)
                .add(class_1802.field_8463).add(class_1802.field_49098, 32).add(class_1802.field_8802)
                .add(class_1802.field_8556).add(class_1802.field_8463, 4).add(class_1802.field_8288)
                .add(class_1802.field_8547).add(class_1802.field_22022).add(class_1802.field_22025)
                .add(class_1802.field_49814));
        list.add(new Spec("trials", 0xFFC87A3C, class_1802.field_49813).add(class_1802.field_49098, 16)
                .add(class_1802.field_47315, 4).add(class_1802.field_50140, 2).add(class_1802.field_49817)
                .add(class_1802.field_49818).add(class_1802.field_50139).add(class_1802.field_49821, 8)
                .add(class_1802.field_49098, 64).add(class_1802.field_49816).add(class_1802.field_49815)
                .add(class_1802.field_51630).add(class_1802.field_51628).add(class_1802.field_49813)
                .add(class_1802.field_49814));
        list.add(new Spec("bastion", 0xFFD4A82A, class_1802.field_23847).add(class_1802.field_23847, 16)
                .add(class_1802.field_22421, 16).add(class_1802.field_8135, 16).add(class_1802.field_41304)
                .add(class_1802.field_41955, 2).add(class_1802.field_41946).add(class_1802.field_8695, 32)
                .add(class_1802.field_8463, 4).add(class_1802.field_8494, 4).add(class_1802.field_22021)
                .add(class_1802.field_23984).add(class_1802.field_22019, 2).add(class_1802.field_22021, 4)
                .add(class_1802.field_22020));
        list.add(new Spec("end", 0xFFB57BE0, class_1802.field_8816).add(class_1802.field_20399, 64)
                .add(class_1802.field_8233, 32).add(class_1802.field_20393, 32).add(class_1802.field_8056, 16)
                .add(class_1802.field_8634, 16).add(class_1802.field_8301, 4).add(class_1802.field_8449, 12)
                .add(class_1802.field_8545).add(class_1802.field_8301, 8).add(class_1802.field_8815, 4)
                .add(class_1802.field_8613, 16).add(class_1802.field_8545, 3).add(class_1802.field_8815, 8)
                .add(class_1802.field_8712).add(class_1802.field_8833));
        // Each prize is one stack returned by ArmorSets.create for a named set of four items.
        // There are six set stacks, and the icon is a separate item.
        list.add(new Spec("sets", 0xFF67D8C8, class_1802.field_8058)
                .add(ArmorSets.create("leather", class_1802.field_8267, class_1802.field_8577, class_1802.field_8570,
                        class_1802.field_8370))
                .add(ArmorSets.create("chainmail", class_1802.field_8283, class_1802.field_8873, class_1802.field_8218,
                        class_1802.field_8313))
                .add(ArmorSets.create("iron", class_1802.field_8743, class_1802.field_8523, class_1802.field_8396,
                        class_1802.field_8660))
                .add(ArmorSets.create("gold", class_1802.field_8862, class_1802.field_8678, class_1802.field_8416,
                        class_1802.field_8753))
                .add(ArmorSets.create("diamond", class_1802.field_8805, class_1802.field_8058, class_1802.field_8348,
                        class_1802.field_8285))
                .add(ArmorSets.create("netherite", class_1802.field_22027, class_1802.field_22028,
                        class_1802.field_22029, class_1802.field_22030)));
        // Single pieces with no count. Their values, and so their weights, come entirely from the
        // PriceTable.
        list.add(new Spec("armor", 0xFF9FB0C4, class_1802.field_8058).add(class_1802.field_8660).add(class_1802.field_8743)
                .add(class_1802.field_8396).add(class_1802.field_8523).add(class_1802.field_8090)
                .add(class_1802.field_8285).add(class_1802.field_8805).add(class_1802.field_8348)
                .add(class_1802.field_8058).add(class_1802.field_22030).add(class_1802.field_22027)
                .add(class_1802.field_22028).add(class_1802.field_8833));
        list.add(new Spec("nether", 0xFFE0502E, class_1802.field_23141).add(class_1802.field_8155, 32)
                .add(class_1802.field_8801, 16).add(class_1802.field_22421, 16).add(class_1802.field_8135, 16)
                .add(class_1802.field_8894, 16).add(class_1802.field_8070, 8).add(class_1802.field_23141, 8)
                .add(class_1802.field_8894, 32).add(class_1802.field_8070, 16).add(class_1802.field_22019)
                .add(class_1802.field_8791).add(class_1802.field_22019, 2).add(class_1802.field_8791, 3)
                .add(class_1802.field_22020).add(class_1802.field_8137).add(class_1802.field_22018));
        list.add(new Spec("sky", 0xFFA0B8FF, class_1802.field_8833).add(class_1802.field_8614, 32)
                .add(class_1802.field_8634, 32).add(class_1802.field_8815, 4).add(class_1802.field_8545, 2)
                .add(class_1802.field_8301, 16).add(class_1802.field_8545, 3).add(class_1802.field_8545, 4)
                .add(class_1802.field_8288).add(class_1802.field_22030).add(class_1802.field_8712)
                .add(class_1802.field_8833));
        // The icon item also appears at counts 1, 3 and 9. Those three become three separate drops
        // at different price points.
        list.add(new Spec("diamond", 0xFF4FE3E0, class_1802.field_8603).add(class_1802.field_8250)
                .add(class_1802.field_8802).add(class_1802.field_8527).add(class_1802.field_8377)
                .add(class_1802.field_8285).add(class_1802.field_8805).add(class_1802.field_8477, 4)
                .add(class_1802.field_8477, 8).add(class_1802.field_8348).add(class_1802.field_8058)
                .add(class_1802.field_8603).add(class_1802.field_8477, 16).add(class_1802.field_8603, 3)
                .add(class_1802.field_8603, 9));
        list.add(new Spec("netherite", 0xFF8A6E66, class_1802.field_22018).add(class_1802.field_41946)
                .add(class_1802.field_8494, 4).add(class_1802.field_22019).add(class_1802.field_22021)
                .add(class_1802.field_8603).add(class_1802.field_22021, 2).add(class_1802.field_22020)
                .add(class_1802.field_22023).add(class_1802.field_22022).add(class_1802.field_22024)
                .add(class_1802.field_22027).add(class_1802.field_22029).add(class_1802.field_22028)
                .add(class_1802.field_22020, 4).add(class_1802.field_22018));
        list.add(new Spec("dragon", 0xFF9B4BE8, class_1802.field_8712).add(class_1802.field_8301, 8)
                .add(class_1802.field_8613, 16).add(class_1802.field_8545, 4).add(class_1802.field_8288, 2)
                .add(class_1802.field_8367, 2).add(class_1802.field_8712).add(class_1802.field_8137)
                .add(class_1802.field_8833).add(class_1802.field_8840));
        list.add(new Spec("legend", 0xFFFFD21F, class_1802.field_8137).add(class_1802.field_8603, 2)
                .add(class_1802.field_8288, 3).add(class_1802.field_22020, 2).add(class_1802.field_49814)
                .add(class_1802.field_8712).add(class_1802.field_8668).add(class_1802.field_8367, 3)
                .add(class_1802.field_8833).add(class_1802.field_22018).add(class_1802.field_8840));
        // The most valuable pools end the list, but build's sort by price sets their final
        // position.
        list.add(new Spec("king", 0xFFFFE680, class_1802.field_8668).add(class_1802.field_8288, 2).add(class_1802.field_8603, 4)
                .add(class_1802.field_22020, 2).add(class_1802.field_8668).add(class_1802.field_8367, 4)
                .add(class_1802.field_8833).add(class_1802.field_8137, 3).add(class_1802.field_22018)
                .add(class_1802.field_8668, 4).add(class_1802.field_8840).add(class_1802.field_22018, 3));
        // Returns the builders unfinished. Pricing and filtering happen only in finish.
        return list;
    }

    /** Зелье нужного вида в бутылке заданного типа. */
    private static class_1799 potion(class_1792 bottle, class_6880<class_1842> potion) {
        // Builds the stack from the bottle item and the potion entry. The same entry in a
        // different bottle item is a different prize.
        return class_1844.method_57400(bottle, potion);
    }
}
