package dev.taldebex.minedrop.cases;

import dev.taldebex.minedrop.economy.PriceTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_1890;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_9334;

/**
 * Бонус к дропу: зачарование либо увеличенный стэк (×1.5 или ×2).
 */
public final class EnchantBonus {

    public static final double CHANCE = 0.1;
    private static final int SAMPLES = 64;

    private EnchantBonus() {}

    /** Бросок бонуса над дропом. */
    public static class_1799 apply(class_1799 base, class_5819 random, class_5455 access) {
        // в комплекте бонус бросается на каждый кусок отдельно
        if (ArmorSets.isSet(base)) {
            List<class_1799> pieces = new ArrayList<>(4);
            for (class_1799 piece : ArmorSets.pieces(base)) {
                // Pieces share one random stream, so each piece gets its own independent roll.
                pieces.add(apply(piece, random, access));
            }
            return ArmorSets.withPieces(base, pieces);
        }
        if (base.method_7923() && !base.method_7942()) {
            // уровень зачарования 18..30
            int level = 18 + random.method_43048(13);
            class_1799 out = class_1890.method_60133(random, base.method_7972(), level, access, Optional.empty());
            if (out.method_7942() || out.method_57826(class_9334.field_49643)) {
                return out;
            }
            // не подобрались чары — вместо них увеличиваем стэк
        }
        double mult = random.method_43056() ? 1.5 : 2.0;
        // The count always grows, e.g. 3 ×1.5 = 4.5 rounds to 5. The max keeps a count of 0 from
        // staying at 0.
        int count = Math.max(base.method_7947() + 1, (int) Math.round(base.method_7947() * mult));
        return base.method_46651(count);
    }

    /** Средняя стоимость с бонусом по SAMPLES бросков с сидом от предмета. */
    public static long expectedValue(class_1799 base, PriceTable prices, class_5455 access) {
        // The seed depends only on item and count, so the same base always replays the same rolls
        // and gives a repeatable estimate.
        class_5819 random = class_5819.method_43049(base.method_7909().toString().hashCode() * 31L + base.method_7947());
        double sum = 0;
        for (int i = 0; i < SAMPLES; i++) {
            sum += prices.value(apply(base, random, access));
        }
        return Math.round(sum / SAMPLES);
    }
}
