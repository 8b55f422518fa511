/*
 * Holds the final item and enchantment prices in hundredths of a coin and values concrete stacks
 * from them. base gives the plain item price. unit adds enchantments, stored enchantments and
 * potion effects, then discounts for damage. value multiplies unit by the stack's count and adds
 * nested contents or armor-set pieces. A stack is tradeable only when its item has a positive base
 * price.
 */
package dev.taldebex.minedrop.economy;

import dev.taldebex.minedrop.ModItems;
import dev.taldebex.minedrop.cases.ArmorSets;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1293;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1844;
import net.minecraft.class_1887;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_9276;
import net.minecraft.class_9288;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

//Итоговые цены предметов и чар, в сотых монеты.
public final class PriceTable {
    /**
     * With this table every stack is worth 0 and none is tradeable.
     */
    public static final PriceTable EMPTY = new PriceTable(Map.of(), Map.of());

    private final Map<class_1792, Long> items;
    private final Map<class_2960, Long> enchants;

    public PriceTable(Map<class_1792, Long> items, Map<class_2960, Long> enchants) {
        // The maps are copied and wrapped, so later changes to the caller's maps do not reach the
        // table and readers of items() and enchants() cannot change it.
        this.items = Collections.unmodifiableMap(new HashMap<>(items));
        this.enchants = Collections.unmodifiableMap(new HashMap<>(enchants));
    }

    public Map<class_1792, Long> items() {
        return items;
    }

    public Map<class_2960, Long> enchants() {
        return enchants;
    }

    //базовая цена вида (без чар, штрафов)
    public long base(class_1792 item) {
        if (item == ModItems.TERMINAL)
            return 0L; //терминал не продаётся
        return items.getOrDefault(item, 0L);
    }

    public boolean tradeable(class_1799 stack) {
        return !stack.method_7960() && base(stack.method_7909()) > 0L;
    }

    //цена зачарования: база × уровень^1.5
    public long enchantValue(class_6880<class_1887> ench, int level) {
        class_2960 id = ench.method_40230().map(k -> k.method_29177()).orElse(null);
        if (id == null) return 0L;
        long b = enchants.getOrDefault(id, 0L);
        if (b <= 0 || level <= 0) return 0L;
        // E.g. base 3000 at level 4 gives 3000 × 8 = 24000; level 1 returns the base itself.
        return Math.round(b * Math.pow(level, 1.5));
    }

    //цена единицы с учётом чар, хранимых чар, зелья и износа — без вложенных предметов (их считает value)
    public long unit(class_1799 stack) {
        long base = base(stack.method_7909());
        if (base <= 0)
            return 0L;

        double v = base;
        v += enchantSum(stack.method_58657());

        class_9304 stored = stack.method_57824(class_9334.field_49643); //хранимые чары (книги)
        if (stored != null) v += enchantSum(stored);

        //зелье — по длине и силе эффектов
        class_1844 potion = stack.method_57824(class_9334.field_49651);
        if (potion != null) {
            for (class_1293 e : potion.method_57397()) {
                // Each effect adds 5 coins, plus 5 per method_5578() step, plus 1.5 coins per 1200
                // of method_5584() capped at 8; e.g. values 1 and 3600 give 5 + 5 + 4.5 = 14.5
                // coins.
                double coins = 5 + 5 * e.method_5578()
                        + Math.min(8.0, e.method_5584() / 1200.0 * 1.5);
                v += coins * Money.ONE;
            }
        }

        if (stack.method_7963() && stack.method_7936() > 0) {
            double wear = (double) stack.method_7919() / stack.method_7936();
            // The price falls linearly with the damage ratio and loses at most 90%; e.g. a ratio
            // of 0.5 on 1000 gives 550.
            v *= 1.0 - 0.9 * Math.min(1.0, wear);
        }
        // The floor of 1 keeps a priced item above 0 however worn it is.
        return Math.max(1L, Math.round(v));
    }

    //цена всего стака с учётом вложенных предметов
    public long value(class_1799 stack) {
        return value(stack, 0);
    }

    private long value(class_1799 stack, int depth) {
        if (stack.method_7960())
            return 0L;
        if (ArmorSets.isSet(stack)) {
            // An armor-set stack is worth the sum of its reward pieces; its own base price and
            // count are not used.
            long total = 0L;
            for (class_1799 piece : ArmorSets.rewards(stack))
                total += value(piece, depth + 1);
            return total;
        }
        long unit = unit(stack);
        if (unit <= 0)
            return 0L;
        long total = unit * stack.method_7947();
        // Depths 0 and 1 look inside, so the contents of the top stack and of its direct nested
        // stacks are counted.
        if (depth < 2) { //содержимое глубже двух уровней не учитывается
            class_9288 container = stack.method_57824(class_9334.field_49622);
            if (container != null)
                for (class_1799 inner : container.method_59714())
                    total += value(inner, depth + 1);
            class_9276 bundle = stack.method_57824(class_9334.field_49650);
            if (bundle != null)
                for (class_1799 inner : bundle.method_57421())
                    total += value(inner, depth + 1);
        }
        return total;
    }

    //сумма цен всех зачарований; зачарования без цены дают 0
    private double enchantSum(class_9304 list) {
        double sum = 0;
        // Each entry is priced by enchantValue at its own level.
        for (Object2IntMap.Entry<class_6880<class_1887>> e : list.method_57539())
            sum += enchantValue(e.getKey(), e.getIntValue());
        return sum;
    }
}
