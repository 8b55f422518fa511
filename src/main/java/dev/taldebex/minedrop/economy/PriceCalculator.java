/*
 * Builds the PriceTable from the server's item registry and recipes. compute first collects fixed
 * prices: tag prices, then per-item overrides, then 120 coins for items carrying field_52175. It
 * turns each recipe and each BasePrices.Relative into a Node and relaxes prices upward, setting
 * every non-fixed output to the cheapest known cost of its inputs divided by the output count.
 * Items still unpriced get a fallback price. All prices are then converted to hundredths and
 * capped downward, so no item costs more than the inputs of any of its recipes. Enchantment prices
 * come from enchantment weights, and the excluded set is removed at every stage.
 */
package dev.taldebex.minedrop.economy;

import dev.taldebex.minedrop.MineDrop;
import dev.taldebex.minedrop.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1747;
import net.minecraft.class_1788;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_1826;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1874;
import net.minecraft.class_1887;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3955;
import net.minecraft.class_3972;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7699;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8060;
import net.minecraft.class_8786;
import net.minecraft.class_9334;
import net.minecraft.class_9636;
import net.minecraft.server.MinecraftServer;

//Считает цены: опорные -> из рецептов -> запасные по редкости -> ограничение сверху по рецептам.
public final class PriceCalculator {
    //надбавка/потеря за переработку (сейчас нулевые)
    private static final double CRAFT_MARKUP = 0.0;
    private static final double SMELT_MARKUP = 0.0;
    private static final double SMELT_FUEL = 0.0;

    //базис цены зачарования, делится на его вес: редкие дороже
    private static final double ENCHANT_BASE_COINS = 300;

    /**
     * One way to make output: one item per slot is taken from that slot's candidate list. extra is
     * a flat cost in coins, markup a fraction added on the input sum, and returnsContainers
     * subtracts the price of each input's method_7858() item.
     */
    private record Node(class_1792 output, int count, List<List<class_1792>> inputs,
                        double extra, double markup, boolean returnsContainers) {
    }

    private PriceCalculator() {
    }

    public static PriceTable compute(MinecraftServer server) {
        long started = System.nanoTime();
        class_7699 features = server.method_27728().method_45560();
        Set<class_1792> excluded = excluded(features);

        Map<class_1792, Double> fixed = new HashMap<>();
        //сначала тэги, потом точечные цены — точечные перезаписывают
        for (Map.Entry<class_6862<class_1792>, Double> e : BasePrices.tags().entrySet()) {
            // An item in two priced tags keeps the value of the tag visited later.
            for (class_6880<class_1792> h : class_7923.field_41178.method_40286(e.getKey()))
                fixed.put(h.comp_349(), e.getValue());
        }
        fixed.putAll(BasePrices.fixed());
        // Items with no tag or fixed price that carry component field_52175 get a flat 120 coins
        // and are treated as fixed from then on.
        for (class_1792 item : class_7923.field_41178) {
            if (fixed.containsKey(item))
                continue;
            if (item.method_57347().method_57832(class_9334.field_52175))
                fixed.put(item, 120d);
        }
        // Removing excluded items after all three sources means none of them can give an excluded
        // item a fixed price.
        fixed.keySet().removeAll(excluded);

        List<Node> nodes = new ArrayList<>();
        // One sample stack per non-excluded item, used by toNode to test which items smithing
        // slots accept.
        List<class_1799> probes = new ArrayList<>();
        for (class_1792 item : class_7923.field_41178)
            if (!excluded.contains(item))
                probes.add(new class_1799(item));

        for (class_8786<?> holder : server.method_3772().method_8126()) {
            // A recipe that throws while being converted is logged at debug level and skipped, so
            // one bad recipe cannot abort pricing.
            try {
                Node n = toNode(holder.comp_1933(), server, probes);
                if (n != null && !excluded.contains(n.output))
                    nodes.add(n);
            } catch (Exception ex) {
                MineDrop.LOG.debug("Пропущен рецепт {}: {}", holder.comp_1932(), ex.toString());
            }
        }
        //относительные цены из BasePrices
        for (BasePrices.Relative r : BasePrices.relative()) {
            List<List<class_1792>> in = new ArrayList<>();
            for (class_1792 i : r.inputs())
                in.add(List.of(i));
            // Relative prices become Nodes with one candidate per slot and no container credit,
            // and they join the same relaxation as recipes.
            nodes.add(new Node(r.output(), r.outCount(), in, r.extraCoins(), 0, false));
        }

        //вверх от опорных, пока цены не сойдутся
        Map<class_1792, Double> price = new HashMap<>(fixed);
        // A price changes only when it drops by more than 1e-9, so passes stop once a full pass
        // changes nothing, or after 40 passes, which bounds cycles in the recipe graph.
        for (int pass = 0; pass < 40; pass++) {
            boolean changed = false;
            for (Node n : nodes) {
                // Recipes never overwrite fixed outputs here, though the downward cap later may
                // still lower them.
                if (fixed.containsKey(n.output))
                    continue;
                double sum = n.extra;
                boolean ok = true;
                for (List<class_1792> slot : n.inputs) {
                    double best = Double.MAX_VALUE;
                    for (class_1792 cand : slot) {
                        Double p = price.get(cand);
                        if (p == null)
                            continue;
                        double cost = p;
                        class_1792 rem = cand.method_7858();
                        // With container credit, an input at 5 whose method_7858() item costs 1
                        // counts as 4; a negative result is raised to 0 when added to the sum.
                        if (n.returnsContainers && rem != null)
                            cost -= price.getOrDefault(rem, 0d);
                        if (cost < best)
                            best = cost;
                    }
                    // One slot with no priced candidate makes the Node unusable this pass, though
                    // a later pass may price its inputs.
                    if (best == Double.MAX_VALUE) {
                        ok = false;
                        break;
                    }
                    sum += Math.max(0, best);
                }
                if (!ok)
                    continue;
                // E.g. inputs summing to 9 coins with count 4 and no markup give 2.25 each.
                double candidate = sum * (1 + n.markup) / n.count;
                // Non-positive results are skipped, so this pass never gives an item a zero price.
                if (candidate <= 0)
                    continue;
                Double cur = price.get(n.output);
                if (cur == null || candidate < cur - 1e-9) {
                    price.put(n.output, candidate);
                    changed = true;
                }
            }
            if (!changed)
                break;
        }

        // Counts only recipe-derived prices and is used just for the log line.
        int derived = price.size() - fixed.size();
        int fallback = 0;
        // After this loop every non-excluded registry item has a price.
        for (class_1792 item : class_7923.field_41178) {
            if (excluded.contains(item) || price.containsKey(item))
                continue;
            price.put(item, fallbackPrice(item));
            fallback++;
        }

        //внутри — в сотых монеты
        Map<class_1792, Long> cents = new HashMap<>();
        for (Map.Entry<class_1792, Double> e : price.entrySet()) {
            if (excluded.contains(e.getKey()))
                continue;
            // Converts to hundredths with a floor of 1, so even a tiny coin price stays at 1;
            // excluded keys are skipped.
            cents.put(e.getKey(), Math.max(1L, Math.round(e.getValue() * Money.ONE)));
        }

        //вниз от рецептов: предмет не стоит дороже суммы входов любого своего рецепта плюс его доплаты
        for (int pass = 0; pass < 128; pass++) {
            boolean changed = false;
            for (Node n : nodes) {
                long sum = Math.round(n.extra * Money.ONE);
                boolean known = true;
                for (List<class_1792> slot : n.inputs) {
                    long best = Long.MAX_VALUE;
                    for (class_1792 item : slot) {
                        Long value = cents.get(item);
                        if (value == null) continue;
                        class_1792 remainder = item.method_7858();
                        // Container credit is floored at 0 per candidate here, while the upward
                        // pass floors only the chosen best.
                        long cost = Math.max(0L, value -
                                (n.returnsContainers && remainder != null
                                        ? cents.getOrDefault(remainder, 0L) : 0L));
                        best = Math.min(best, cost);
                    }
                    if (best == Long.MAX_VALUE) {
                        known = false;
                        break;
                    }
                    sum += best;
                }
                if (!known)
                    continue;
                long cap = sum / n.count;
                Long current = cents.get(n.output);
                // An output with no entry, such as an excluded item, stays absent; only existing
                // prices are lowered.
                if (current != null && cap < current) {
                    cents.put(n.output, cap);
                    changed = true;
                }
            }
            if (!changed) break;
        }

        Map<class_2960, Long> enchants = enchantPrices(server);

        MineDrop.LOG.info("Цены посчитаны за {} мс: опорных {}, из рецептов {}, запасных {}, чар {}",
                (System.nanoTime() - started) / 1_000_000, fixed.size(), derived, fallback, enchants.size());
        return new PriceTable(cents, enchants);
    }

    /**
     * Returns null when method_8118() is true, the result is empty, the recipe type is not
     * handled, or an ingredient has no candidates.
     */
    private static Node toNode(class_1860<?> recipe, MinecraftServer server, List<class_1799> probes) {
        if (recipe.method_8118())
            return null;
        class_1799 out = recipe.method_8110(server.method_30611());
        if (out == null || out.method_7960())
            return null;

        if (recipe instanceof class_8060 s) {
            //кузнечный рецепт: шаблон, основа и добавка подбираются перебором предметов
            List<class_1792> template = new ArrayList<>();
            List<class_1792> base = new ArrayList<>();
            List<class_1792> addition = new ArrayList<>();
            // Each smithing slot is found by testing every probe; the template slot is optional,
            // but with no candidate for base or addition the recipe yields no Node.
            for (class_1799 probe : probes) {
                if (s.method_48453(probe)) template.add(probe.method_7909());
                if (s.method_48454(probe)) base.add(probe.method_7909());
                if (s.method_30029(probe)) addition.add(probe.method_7909());
            }
            List<List<class_1792>> in = new ArrayList<>();
            if (!template.isEmpty()) in.add(template);
            if (base.isEmpty() || addition.isEmpty()) return null;
            in.add(base);
            in.add(addition);
            return new Node(out.method_7909(), out.method_7947(), in, 0, 0, true);
        }

        double extra = 0;
        double markup;
        if (recipe instanceof class_3955) {
            markup = CRAFT_MARKUP;
        } else if (recipe instanceof class_1874) {
            markup = SMELT_MARKUP;
            extra = SMELT_FUEL;
        } else if (recipe instanceof class_3972) {
            markup = SMELT_MARKUP;
        } else {
            return null; //прочие типы рецептов не учитываются
        }

        List<List<class_1792>> in = new ArrayList<>();
        for (class_1856 ing : recipe.method_8117()) {
            // Ingredients for which method_8103() is true are skipped, while one with only empty
            // stacks rejects the recipe; the LinkedHashSet removes duplicate candidates and keeps
            // their order.
            if (ing.method_8103())
                continue;
            Set<class_1792> cands = new LinkedHashSet<>();
            for (class_1799 st : ing.method_8105())
                if (!st.method_7960())
                    cands.add(st.method_7909());
            if (cands.isEmpty())
                return null;
            in.add(new ArrayList<>(cands));
        }
        // A recipe with every ingredient skipped has no inputs, so no output is ever priced from
        // extra alone.
        if (in.isEmpty())
            return null;
        return new Node(out.method_7909(), out.method_7947(), in, extra, markup, true);
    }

    private static double fallbackPrice(class_1792 item) {
        if (item instanceof class_1747)
            return 0.1;
        // Reads field_50073 with field_8906 as the default, giving 0.5 to 800 coins.
        return switch (item.method_57347().method_57830(class_9334.field_50073, class_1814.field_8906)) {
            case field_8906 -> 0.5;
            case field_8907 -> 15;
            case field_8903 -> 120;
            case field_8904 -> 800;
        };
    }

    private static Set<class_1792> excluded(class_7699 features) {
        Set<class_1792> set = new HashSet<>(List.of(
                class_1802.field_8162, class_1802.field_8542, class_1802.field_8077, class_1802.field_30904,
                class_1802.field_8615, class_1802.field_8238, class_1802.field_16538, class_1802.field_8220,
                class_1802.field_8827, class_1802.field_38418, class_1802.field_27065, class_1802.field_8849,
                class_1802.field_47314, class_1802.field_48847, class_1802.field_8365, class_1802.field_8519,
                class_1802.field_8688, class_1802.field_8361, class_1802.field_8060, class_1802.field_37542,
                class_1802.field_8225, class_1802.field_8401, class_1802.field_8541, class_1802.field_8596,
                class_1802.field_8292, class_1802.field_8148, class_1802.field_29213, class_1802.field_8358,
                class_1802.field_42689, class_1802.field_43191,
                ModItems.TERMINAL
        ));
        // The resulting set is applied at every stage of compute: fixed prices, probes, recipe
        // outputs, fallbacks and the final conversion.
        for (class_1792 item : class_7923.field_41178)
            if (item instanceof class_1826 || item instanceof class_1788 || !item.method_45382(features))
                set.add(item);
        return set;
    }

    //базовая цена каждого зачарования: обратно пропорциональна весу, с отдельным тегом — в 2.5 раза дороже
    private static Map<class_2960, Long> enchantPrices(MinecraftServer server) {
        Map<class_2960, Long> out = new HashMap<>();
        class_2378<class_1887> reg = server.method_30611().method_30530(class_7924.field_41265);
        reg.method_40270().forEach(h -> {
            //зачарования с этим тегом цены не получают
            if (h.method_40220(class_9636.field_51551))
                return;
            // The weight is raised to at least 1 so the division is always defined; e.g. weight 10
            // gives 30 coins, or 75 coins with field_51557.
            int w = Math.max(1, h.comp_349().comp_2687().comp_2508());
            double coins = ENCHANT_BASE_COINS / w;
            if (h.method_40220(class_9636.field_51557))
                coins *= 2.5;
            // Keyed by registry id, which is how PriceTable.enchantValue looks prices up.
            out.put(h.method_40237().method_29177(), Money.ofCoins(coins));
        });
        return out;
    }
}
