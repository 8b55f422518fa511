/*
 * Checks the rules that keep a single terminal item per player. The terminal is put back in slot 0
 * after a drop or a death, and extra copies vanish within twenty ticks. A terminal kept through
 * death stays in its slot. Using it on certain entities and one block kind is refused. inv() and
 * oneInSlotZero() read the current player's inventory, so they follow the new player object after
 * a respawn.
 */
package dev.taldebex.minedrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_1533;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_7298;
import net.minecraft.class_8168;

import org.junit.jupiter.api.Test;

class TerminalTest extends HostTest {
    private class_1661 inv() {
        return player().method_31548();
    }

    private boolean oneInSlotZero() {
        return terminals() == 1 && inv().method_5438(0).method_31574(ModItems.TERMINAL);
    }

    @Test
    void droppedOrDiedWithTheTerminalComesBackAsTheOnlyOne() {
        run("drop");
        // No item entity may exist right after the drop, so the terminal is never left on the
        // ground.
        assertTrue(player().method_37908().entities().stream().noneMatch(e -> e instanceof class_1542));
        until(this::oneInSlotZero);
        run("die");
        run("respawn");
        until(this::oneInSlotZero);
    }

    @Test
    void checkEmptiesDuplicatesKeepsTheLowestAndCountsTheCursor() {
        inv().method_5447(5, new class_1799(ModItems.TERMINAL));
        inv().method_5447(40, new class_1799(ModItems.TERMINAL));
        // With copies in slots 0, 5 and 40, twenty ticks leave only the one in slot 0, the lowest.
        ticks(20);
        assertTrue(oneInSlotZero());
        // Slot 0 now holds another item and slot 7 holds a terminal. The copy has to stay in slot
        // 7, not be moved back to 0.
        inv().method_5447(0, new class_1799(class_1802.field_8477));
        inv().method_5447(7, new class_1799(ModItems.TERMINAL));
        ticks(20);
        assertEquals(1, terminals());
        assertTrue(inv().method_5438(7).method_31574(ModItems.TERMINAL));
        inv().method_5447(7, class_1799.field_8037);
        // Slot 7 is emptied and a terminal is put on the cursor. terminals() then reads 0, which
        // shows the cursor copy counts and no new one is given.
        player().field_7512.setCursor(new class_1799(ModItems.TERMINAL));
        ticks(20);
        assertEquals(0, terminals());
    }

    @Test
    void afterDeathTheTerminalTheInventoryKeptIsCopiedIntoTheSameSlot() {
        // The old player is kept because respawning creates a new object, and the test writes into
        // the old inventory after death.
        class_3222 old = player();
        run("die");
        // In the game the inventory mixin keeps the terminal in place while the rest drops.
        old.method_31548().method_5447(4, new class_1799(ModItems.TERMINAL));
        run("respawn");
        assertNotSame(old, player());
        assertTrue(inv().method_5438(4).method_31574(ModItems.TERMINAL));
        ticks(20);
        // After twenty ticks the copied terminal is still the only one.
        assertEquals(1, terminals());
    }

    @Test
    void terminalIsRefusedToFramesStandsAllaysAndTheBlockKindOnly() {
        class_3222 p = player();
        class_1937 w = p.method_37908();
        class_2338 taker = new class_2338(0, 64, 0);
        class_2338 plain = new class_2338(1, 64, 0);
        // taker holds a class_8168, which must refuse the terminal, and plain holds a class_2248,
        // which must not.
        w.setBlock(taker, new class_8168());
        w.setBlock(plain, new class_2248());
        List<class_1297> takers = List.of(new class_1533(w), new class_1531(w), new class_7298(w));
        for (class_1297 e : takers) assertEquals(class_1269.field_5814, useOn(p, e));
        // With the terminal in hand, each taker answers field_5814, while a bare class_1297
        // answers field_5811.
        assertEquals(class_1269.field_5811, useOn(p, new class_1297(w)));
        assertEquals(class_1269.field_5814, useOn(p, taker));
        assertEquals(class_1269.field_5811, useOn(p, plain));
        run("give minecraft:item_8477");
        run("hold 1");
        // After run("hold 1") the same targets all answer field_5811, so the refusal applies only
        // while the terminal is held.
        for (class_1297 e : takers) assertEquals(class_1269.field_5811, useOn(p, e));
        assertEquals(class_1269.field_5811, useOn(p, taker));
    }

    private static class_1269 useOn(class_3222 p, class_1297 e) {
        // Fires UseEntityCallback through its invoker with the main hand, so the result is the
        // combined answer of the registered handlers.
        return UseEntityCallback.EVENT.invoker().interact(p, p.method_37908(), class_1268.MAIN_HAND, e, new class_3966(e));
    }

    private static class_1269 useOn(class_3222 p, class_2338 pos) {
        return UseBlockCallback.EVENT.invoker().interact(p, p.method_37908(), class_1268.MAIN_HAND, new class_3965(pos));
    }
}
