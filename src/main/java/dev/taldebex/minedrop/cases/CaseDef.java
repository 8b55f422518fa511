/*
 * Describes a case as a record with its price, display data and weighted drops. Odds, the share of
 * drops worth the price, and rolling all derive from the sum of the drop weights. `write` and
 * `read` send a definition over the network field by field in the same order.
 */
package dev.taldebex.minedrop.cases;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_5819;
import net.minecraft.class_9129;

/**
 * Определение ящика. Дропы хранят стэк-шаблон и вес,
 * шанс = вес / сумма весов.
 */
public record CaseDef(
        String id,
        String category,            // для вкладок
        class_1799 icon,            // иконка ящика
        int color,
        long price,
        boolean free,
        double enchantChance,       // шанс бонуса зачарования на дропе
        List<Drop> drops
) {
    public record Drop(class_1799 stack, int weight, long value, long boosted) {}

    public long totalWeight() {
        // The sum is kept as a long so that many large int weights do not overflow.
        long t = 0;
        for (Drop d : drops) t += d.weight;
        return t;
    }

    /** Доля веса дропа от суммы весов. */
    public double chance(int index) {
        // With weights 1 and 3, `chance(1)` is 3 / 4.0 = 0.75.
        return drops.get(index).weight / (double) totalWeight();
    }

    /** Доля (по весу) дропов, стоящих не меньше цены ящика. */
    public double paybackChance() {
        long paying = 0;
        for (Drop drop : drops) {
            // Uses `>=`, so a drop worth exactly the price counts as paying back.
            if (drop.value() >= price) paying += drop.weight();
        }
        return paying / (double) totalWeight();
    }

    public int roll(class_5819 random) {
        long total = totalWeight();
        // The random fraction is scaled onto the weight total, and the loop subtracts weights
        // until `r` goes negative. With weights 1 and 3 and `r` = 2, drop 0 leaves 1 and drop 1
        // leaves -2, so index 1 is chosen.
        long r = (long) (random.method_43058() * total);
        for (int i = 0; i < drops.size(); i++) {
            r -= drops.get(i).weight;
            if (r < 0) return i;
        }
        // Reached only if `r` never went negative; the last drop is returned.
        return drops.size() - 1;
    }

    /** Ключ локализации названия ящика. */
    public String nameKey() {
        return "minedrop.case." + id;
    }

    /**
     * The field order here must match `read` exactly, or every later field is decoded wrongly.
     */
    public void write(class_9129 buf) {
        buf.method_10814(id);
        buf.method_10814(category);
        class_1799.field_48349.encode(buf, icon);
        buf.method_53002(color);
        buf.method_10791(price);
        buf.method_52964(free);
        buf.method_52940(enchantChance);
        buf.method_10804(drops.size());
        for (Drop d : drops) {
            class_1799.field_48349.encode(buf, d.stack);
            buf.method_10804(d.weight);
            buf.method_10791(d.value);
            buf.method_10791(d.boosted);
        }
    }

    public static CaseDef read(class_9129 buf) {
        String id = buf.method_19772();
        String category = buf.method_19772();
        class_1799 icon = class_1799.field_48349.decode(buf);
        int color = buf.readInt();
        long price = buf.method_10792();
        boolean free = buf.readBoolean();
        double enchantChance = buf.readDouble();
        // The drop count is read first and used to size the list and the loop.
        int n = buf.method_10816();
        List<Drop> drops = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            class_1799 stack = class_1799.field_48349.decode(buf);
            int w = buf.method_10816();
            long v = buf.method_10792();
            long b = buf.method_10792();
            drops.add(new Drop(stack, w, v, b));
        }
        return new CaseDef(id, category, icon, color, price, free, enchantChance, drops);
    }
}
