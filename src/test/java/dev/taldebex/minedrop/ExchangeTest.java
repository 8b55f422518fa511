/*
 * Checks the exchange payload: the client offers vault entries with amounts for a quantity of a
 * target item, along with a sequence number and the source and target values it expects. The
 * server answers with a Notice whose translation key tells the outcome, followed by a State. The
 * helper keeps the created vault entry across calls in one test, so a refused exchange can be
 * followed by another on the same entry.
 */
package dev.taldebex.minedrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import dev.taldebex.minedrop.client.ClientData;
import dev.taldebex.minedrop.data.MineDropSavedData;
import dev.taldebex.minedrop.data.PlayerData;
import dev.taldebex.minedrop.net.Payloads;
import dev.taldebex.minedrop.server.MineDropServer;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_5250;

import org.junit.jupiter.api.Test;

class ExchangeTest extends HostTest {
    private PlayerData data;
    /**
     * uid stays 0 until the first exchange creates the ten-item entry; later calls reuse it.
     */
    private long uid, source, target;

    /** Sends two of ten vault items for sixteen of a cheaper one, and returns the notice's key. */
    private String exchange(long sequence, long expectedSource) {
        data = MineDropSavedData.get(host.server).player(player().method_5667());
        if (uid == 0) uid = data.addSeparate(new class_1799(class_1802.field_8477, 10)).uid;
        source = MineDropServer.prices().base(class_1802.field_8477) * 2;
        target = MineDropServer.prices().base(class_1802.field_8695) * 16;
        received.clear();
        ClientPlayNetworking.send(new Payloads.Exchange(sequence, List.of(uid), List.of(2),
                class_1802.field_8695, 16, expectedSource, target));
        ticks(3);
        // Exactly two payloads: the notice first, then the state.
        assertEquals(2, received.size());
        assertInstanceOf(Payloads.State.class, received.get(1));
        return ((class_5250) ((Payloads.Notice) received.get(0)).text()).key;
    }

    @Test
    void vaultItemsBecomeACheaperItemAndTheRestComesBackAsCoins() {
        assertEquals("minedrop.exchange.done", exchange(0, MineDropServer.prices().base(class_1802.field_8477) * 2));
        // The balance started at zero, so the difference between the two given and the sixteen
        // bought comes back as coins.
        assertEquals(source - target, ClientData.balance);
        assertEquals(1, ClientData.exchangeSequence);
        assertEquals(8, data.find(uid).stack.method_7947());
        assertEquals(16, data.vault.get(1).stack.method_7947());
        assertEquals(2, ClientData.vault.size());
    }

    @Test
    void aFailedPlanSendsItsErrorAndTheStateAndChangesNothing() {
        // Sequence 1 while the server expects 0 is stale; the correct sequence with an expected
        // source one below the real value is a price change, and neither touches the balance,
        // sequence or vault.
        assertEquals("minedrop.exchange.error.stale", exchange(1, 0));
        assertEquals("minedrop.exchange.error.price_changed", exchange(0, source - 1));
        assertEquals(0, data.balance);
        assertEquals(0, data.exchangeSequence);
        assertEquals(10, data.find(uid).stack.method_7947());
        assertEquals(1, data.vault.size());
    }
}
