/*
 * Checks what a joining player gets: the catalog, state and feed payloads decoded into ClientData,
 * and a terminal in slot 0 with whatever sat there moved to another slot.
 */
package dev.taldebex.minedrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.taldebex.minedrop.client.ClientData;
import dev.taldebex.minedrop.net.Payloads;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.junit.jupiter.api.Test;

class JoinTest extends HostTest {
    @Test
    void joiningPlayerGetsCatalogStateAndFeed() {
        assertTrue(received.stream().anyMatch(p -> p instanceof Payloads.Catalog));
        assertTrue(received.stream().anyMatch(p -> p instanceof Payloads.State));
        assertTrue(received.stream().anyMatch(p -> p instanceof Payloads.Feed));
        assertTrue(ClientData.catalogReceived);
        assertFalse(ClientData.cases.isEmpty());
    }

    @Test
    void itemInSlotZeroMovesToAFreeSlotForTheTerminal() {
        class_1661 inv = player().method_31548();
        inv.method_5447(0, new class_1799(class_1802.field_8477, 3));
        // Within 21 ticks the terminal takes slot 0, the three move to slot 1 intact, and exactly
        // one terminal exists.
        ticks(21);
        assertTrue(inv.method_5438(0).method_31574(ModItems.TERMINAL));
        assertTrue(inv.method_5438(1).method_31574(class_1802.field_8477));
        assertEquals(3, inv.method_5438(1).method_7947());
        assertEquals(1, terminals());
    }
}
