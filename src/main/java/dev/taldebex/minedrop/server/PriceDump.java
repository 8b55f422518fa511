/*
 * Writes two UTF-8 text reports into a "minedrop" folder under the directory that
 * server.method_3831() returns. The first lists item prices from the PriceTable; the second gives
 * statistics for each case and the chance, value and rarity of each of its drops. Every call
 * overwrites both files and returns the folder path.
 */
package dev.taldebex.minedrop.server;

import dev.taldebex.minedrop.cases.CaseDef;
import dev.taldebex.minedrop.cases.Rarity;
import dev.taldebex.minedrop.economy.Money;
import dev.taldebex.minedrop.economy.PriceTable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Сводки в каталоге {@code minedrop/}: цены предметов и содержимое кейсов с
 * вероятностями выпадения.
 */
public final class PriceDump {
    private PriceDump() {
    }

    /**
     * The folder is created first so both writes have a target. Any I/O failure propagates as
     * IOException, possibly after prices.txt has already been written.
     */
    public static Path write(MinecraftServer server, PriceTable prices, List<CaseDef> cases) throws IOException {
        Path dir = server.method_3831().resolve("minedrop");
        Files.createDirectories(dir);

        List<Map.Entry<class_1792, Long>> items = new ArrayList<>(prices.items().entrySet());
        // Sorts ascending by price, so the cheapest items come first.
        items.sort(Map.Entry.comparingByValue());
        StringBuilder sb = new StringBuilder("# цена одной штуки, монет\n");
        for (Map.Entry<class_1792, Long> e : items) {
            sb.append(String.format(Locale.ROOT, "%14s  %s%n",
                    Money.format(e.getValue()), class_7923.field_41178.method_10221(e.getKey())));
        }
        Files.writeString(dir.resolve("prices.txt"), sb.toString(), StandardCharsets.UTF_8);

        sb = new StringBuilder();
        for (CaseDef c : cases) {
            double ev = 0;
            long total = c.totalWeight();
            for (CaseDef.Drop d : c.drops()) {
                // Blends the plain and boosted values by enchantChance; for example, value 100,
                // boosted 150 and chance 0.2 give 110, and a weight of 3 out of total 10 adds 33
                // to ev.
                double v = (1 - c.enchantChance()) * d.value() + c.enchantChance() * d.boosted();
                ev += v * d.weight() / total;
            }
            // шанс уйти в минус: вес дропов дешевле кейса
            double lossChance = 0;
            for (CaseDef.Drop d : c.drops()) {
                // Only the unboosted value is compared, so enchanted drops are not counted here.
                if (d.value() < c.price()) lossChance += (double) d.weight() / total;
            }
            // The return is ev divided by price, with Math.max keeping a zero price from dividing
            // by zero; for example, ev 110 at price 200 prints 55.0%.
            sb.append(String.format(Locale.ROOT, "== %s  цена %s  матожидание %s  (возврат %.1f%%)  в минус %.1f%% открытий%n",
                    c.id(), Money.format(c.price()), Money.format(Math.round(ev)),
                    100.0 * ev / Math.max(1, c.price()), 100.0 * lossChance));
            for (int i = 0; i < c.drops().size(); i++) {
                CaseDef.Drop d = c.drops().get(i);
                // The x column is the drop's value divided by the case price, with the same
                // zero-price guard.
                sb.append(String.format(Locale.ROOT,
                        "   %8.3f%%  %12s  зачар. %10s  x%-6.2f %-10s %s x%d%n",
                        100.0 * c.chance(i), Money.format(d.value()), Money.format(d.boosted()),
                        (double) d.value() / Math.max(1, c.price()), Rarity.of(d.value(), c.price()),
                        class_7923.field_41178.method_10221(d.stack().method_7909()),
                        d.stack().method_7947()));
            }
            // A blank line separates the case blocks.
            sb.append('\n');
        }
        Files.writeString(dir.resolve("cases.txt"), sb.toString(), StandardCharsets.UTF_8);
        return dir;
    }
}
