/*
 * Checks the price table and case catalog the server builds and sends: the Catalog payload
 * received at join, reloads, the dump files, and how base prices follow recipes, smithing,
 * container contents, enchantments and wear. Values are in hundredths of a coin, as 5000 for 50
 * coins shows. Most expected numbers are computed from MineDropServer.prices() itself, so the
 * tests check how prices combine rather than the exact figures recipes produce.
 */
package dev.taldebex.minedrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.taldebex.minedrop.cases.ArmorSets;
import dev.taldebex.minedrop.cases.CaseDef;
import dev.taldebex.minedrop.cases.Cases;
import dev.taldebex.minedrop.economy.PriceTable;
import dev.taldebex.minedrop.net.Payloads;
import dev.taldebex.minedrop.server.MineDropServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1772;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1889;
import net.minecraft.class_1893;
import net.minecraft.class_2378;
import net.minecraft.class_9276;
import net.minecraft.class_9288;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.class_7924;

import org.junit.jupiter.api.Test;

class EconomyTest extends HostTest {
    /**
     * Catalogs in arrival order; the first is the one sent when the tester joined.
     */
    private List<Payloads.Catalog> catalogs() {
        return received.stream().filter(p -> p instanceof Payloads.Catalog).map(p -> (Payloads.Catalog) p).toList();
    }

    /**
     * The item's base price only, without any stack data.
     */
    private static long base(class_1792 item) {
        return MineDropServer.prices().base(item);
    }

    @Test
    void startGivesPricesAndCasesFreeFirstPricedAtOrAboveEvOverRtp() {
        Payloads.Catalog catalog = catalogs().get(0);
        Map<class_1792, Long> prices = catalog.prices();
        assertEquals(5000, prices.get(class_1802.field_8477)); // fixed: 50 coins
        assertEquals(9 * 5000, prices.get(class_1802.field_8603)); // crafted from nine of those
        assertEquals(80000, prices.get(class_1802.field_8140)); // epic, reached by no recipe: 800 coins
        // the terminal, a listed item and a fixed-price item whose feature is off
        for (class_1792 item : List.of(ModItems.TERMINAL, class_1802.field_8162, class_1802.field_44705))
            assertFalse(prices.containsKey(item), item.toString());
        List<CaseDef> cases = catalog.cases();
        assertTrue(cases.get(0).free());
        boolean paid = false;
        // Free cases come first: once a paid case is seen, no free one may follow.
        for (CaseDef c : cases) {
            assertFalse(paid && c.free(), c.id());
            paid |= !c.free();
            double ev = 0;
            for (CaseDef.Drop d : c.drops())
                ev += d.weight() * ((1 - c.enchantChance()) * d.value() + c.enchantChance() * d.boosted());
            // The price must cover the expected value per draw divided by Cases.RTP.
            assertTrue(c.price() >= ev / c.totalWeight() / Cases.RTP, c.id());
        }
        assertTrue(paid);
    }

    @Test
    void successfulReloadsRecomputeAndResendTheCatalogAFailedOneKeepsTheTables() {
        PriceTable prices = MineDropServer.prices();
        List<CaseDef> cases = MineDropServer.cases();
        // This reload keeps the same table objects and sends no new catalog, matching the test's
        // failed case.
        host.server.reloadDataPacks(false);
        ticks(3);
        assertSame(prices, MineDropServer.prices());
        assertSame(cases, MineDropServer.cases());
        assertEquals(1, catalogs().size());
        // Both /reload and /minedrop reload build new tables and resend the catalog.
        run("/reload");
        assertNotSame(prices, MineDropServer.prices());
        assertEquals(2, catalogs().size());
        prices = MineDropServer.prices();
        run("/minedrop reload");
        assertNotSame(prices, MineDropServer.prices());
        assertEquals(3, catalogs().size());
    }

    @Test
    void dumpWritesEveryPriceAndEveryCaseWithTheOddsOfItsDrops() throws Exception {
        run("/minedrop dump");
        Path dir = world.resolve("minedrop");
        List<String> prices = Files.readAllLines(dir.resolve("prices.txt"));
        // One line per priced item plus a heading.
        assertEquals(MineDropServer.prices().items().size() + 1, prices.size()); // and a heading
        // Lines are padded, so they are trimmed before comparison.
        assertTrue(prices.stream().anyMatch(l -> l.trim().equals("50  minecraft:item_8477")));
        String cases = Files.readString(dir.resolve("cases.txt"));
        int drops = 0;
        for (CaseDef c : MineDropServer.cases()) {
            assertTrue(cases.contains("== " + c.id() + "  "), c.id());
            drops += c.drops().size();
        }
        // Each drop is listed as a percentage with three decimals, so the count of such lines
        // equals the drops across all cases.
        assertEquals(drops, cases.lines().filter(l -> l.matches(" +\\d+\\.\\d{3}% .*")).count());
    }

    @Test
    void recipesCapPricesDownwardFixedOnesToo() {
        assertEquals(300, base(class_1802.field_8620)); // fixed at 3.50, smelted from one worth 3
        assertEquals(900, base(class_1802.field_8550)); // three of those: 10.50 up, capped to 9
        assertEquals(base(class_1802.field_8705) + 1500, base(class_1802.field_28354)); // relative: input plus 15
    }

    @Test
    void smithingAddsTheTemplateBaseAndAdditionItsProbesAccept() {
        // A smithing result is priced at the sum of the template's, the base's and the addition's
        // base prices.
        assertEquals(base(class_1802.field_41946) + base(class_1802.field_8805) + base(class_1802.field_22020),
                base(class_1802.field_22027));
    }

    /**
     * Puts the given stacks into a new container stack under component field_49622; nesting calls
     * builds deeper containers.
     */
    private static class_1799 holding(class_1799... inside) {
        class_1799 box = new class_1799(class_1802.field_8545);
        box.method_57379(class_9334.field_49622, class_9288.method_57493(List.of(inside)));
        return box;
    }

    @Test
    void setsCountTheirPiecesAndContainersTheirContentsTwoLevelsDeep() {
        PriceTable p = MineDropServer.prices();
        class_1799 set = ArmorSets.create("diamond", class_1802.field_8805, class_1802.field_8058,
                class_1802.field_8348, class_1802.field_8285);
        long pieces = base(class_1802.field_8805) + base(class_1802.field_8058) + base(class_1802.field_8348)
                + base(class_1802.field_8285);
        // A set stack is worth the sum of its four pieces' bases, and count 2 doubles it.
        assertEquals(pieces, p.value(set));
        assertEquals(2 * pieces, p.value(set.method_46651(2)));
        long box = base(class_1802.field_8545);
        long gem = base(class_1802.field_8477);
        // A container is worth its own base plus its contents: box + 2 * gem.
        assertEquals(box + 2 * gem, p.value(holding(new class_1799(class_1802.field_8477, 2))));
        // the gem sits in a third box: its contents are not read
        assertEquals(3 * box, p.value(holding(holding(holding(new class_1799(class_1802.field_8477))))));
        // The same container item holding its contents under field_49650 is still counted.
        class_1799 bundle = new class_1799(class_1802.field_8545);
        bundle.method_57379(class_9334.field_49650, new class_9276(List.of(new class_1799(class_1802.field_8477))));
        assertEquals(box + gem, p.value(bundle));
    }

    @Test
    void enchantmentsAddBaseTimesLevelToTheOneAndAHalfAndWearTakesUpToNinetyPercent() {
        PriceTable p = MineDropServer.prices();
        class_2378<class_1887> reg = host.server.method_30611().method_30530(class_7924.field_41265);
        // 300 coins over the weight: 10 gives 30 coins; weight 2 and the dearer tag give 150 × 2.5;
        // the last one's tag leaves it unpriced
        class_1799 armor = new class_1799(class_1802.field_8805);
        armor.method_57379(class_9334.ENCHANTMENTS, class_9304.EMPTY.with(reg.method_46747(class_1893.field_9111), 4)
                .with(reg.method_46747(class_1893.field_38223), 3));
        // Level 4 at 3000 scales as 4 ^ 1.5 = 8, giving 3000 * 8; the level 3 enchantment is
        // unpriced and adds nothing.
        long enchanted = base(class_1802.field_8805) + 3000 * 8;
        assertEquals(enchanted, p.value(armor));
        class_1799 book = class_1772.method_7808(new class_1889(reg.method_46747(class_1893.field_9101), 1));
        // At level 1 the factor is 1, so the book adds the full 37500 (150 coins × 2.5).
        assertEquals(base(book.method_7909()) + 37500, p.value(book));
        armor.method_57379(class_9334.DAMAGE, 100); // half of its durability
        // Wear removes 90% scaled by the damaged fraction: half worn keeps 1 - 0.9 * 0.5 = 0.55.
        assertEquals(Math.round(enchanted * 0.55), p.value(armor));
        armor.method_57379(class_9334.DAMAGE, 500);
        // Damage beyond the durability is capped, keeping 0.1 of the value.
        assertEquals(Math.round(enchanted * 0.1), p.value(armor));
    }
}
