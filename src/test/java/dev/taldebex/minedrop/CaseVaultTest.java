/*
 * Exercises case opening, the vault, deposits and vault actions by sending client payloads through
 * the Fabric client networking and ticking the host so the server receivers and the client replies
 * both run. The helpers read the tester's PlayerData straight from the server's saved data, pull
 * Notice texts and the newest payload of a type out of the received list that HostTest fills, and
 * pad the vault to a chosen size. Most tests clear received before the action under test, so index
 * 0 of notices() and last() refer only to that action. Assertions check both the server record and
 * its mirror in ClientData.
 */
package dev.taldebex.minedrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.taldebex.minedrop.cases.Rarity;
import dev.taldebex.minedrop.client.ClientData;
import dev.taldebex.minedrop.data.MineDropSavedData;
import dev.taldebex.minedrop.data.PlayerData;
import dev.taldebex.minedrop.economy.Money;
import dev.taldebex.minedrop.net.Payloads;
import dev.taldebex.minedrop.server.MineDropServer;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.Connection;
import net.minecraft.class_1661;
import net.minecraft.class_1738;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_8710;

import org.junit.jupiter.api.Test;

/** Cases and the vault, driven by payloads from the client through MineDrop's receivers. */
class CaseVaultTest extends HostTest {
    /**
     * One tick is enough for the server receiver to handle the payload and for the client to
     * decode the reply; tests that need more time tick further themselves.
     */
    private void send(class_8710 payload) {
        ClientPlayNetworking.send(payload);
        ticks(1);
    }

    /**
     * Looked up anew on every call, by the server player's method_5667 value, so it always shows
     * the server's current record after a receiver has changed it.
     */
    private PlayerData data() {
        return MineDropSavedData.get(host.server).player(player().method_5667());
    }

    /**
     * Keeps only Notice payloads, in arrival order, flattened to their text.
     */
    private List<String> notices() {
        return received.stream().filter(p -> p instanceof Payloads.Notice)
                .map(p -> ((Payloads.Notice) p).text().getString()).toList();
    }

    /**
     * Walks backwards so the newest payload of the type wins; returns null when none arrived, so a
     * caller that reads from the result fails with a NullPointerException instead of an assertion
     * message.
     */
    private <T> T last(Class<T> type) {
        for (int i = received.size() - 1; i >= 0; i--) if (type.isInstance(received.get(i))) return type.cast(received.get(i));
        return null;
    }

    /**
     * The start index is read once, so this adds one 64-count stack per missing entry: a vault of
     * 3 entries filled to 585 gets 582 new ones, and a vault already at or above the count is left
     * alone.
     */
    private void fillVault(int entries) {
        for (int i = data().vault.size(); i < entries; i++) data().addSeparate(new class_1799(class_1802.field_8620, 64));
    }

    @Test
    void freeCaseDropGoesToTheVaultAtOnceAndToTheFeed150TicksLater() {
        received.clear();
        send(new Payloads.OpenCase("free", 1));
        Payloads.CaseResult result = last(Payloads.CaseResult.class);
        assertEquals(1, result.drops().size());
        // The result's uids equal the server vault's uids in order, so the drop is stored in the
        // same tick it is rolled, and the client mirror already carries the same uids.
        assertEquals(data().vault.stream().map(e -> e.uid).toList(), result.uids());
        assertEquals(result.uids(), ClientData.vault.stream().map(Payloads.VaultItem::uid).toList());
        assertEquals(1, ClientData.casesOpened);
        // A ready time in the future shows the free case went on cooldown.
        assertTrue(ClientData.freeReadyAt > System.currentTimeMillis());
        // Counting the tick in send, 150 ticks pass with the feed still empty and the next one
        // brings exactly one entry.
        ticks(149);
        assertTrue(ClientData.feed.isEmpty());
        ticks(1);
        assertEquals(1, ClientData.feed.size());
        // The feed shows the same stack that went into the vault, compared with method_31577.
        assertTrue(class_1799.method_31577(result.stacks().get(0), ClientData.feed.get(0).stack()));
    }

    @Test
    void refusedOpeningsCostNothingAndSetsFillTheVaultAsPieces() {
        // This first opening starts the cooldown; clearing afterwards leaves only the refusal from
        // the second.
        send(new Payloads.OpenCase("free", 1));
        received.clear();
        send(new Payloads.OpenCase("free", 1));
        // 10:00 or 9:5x is accepted because a few wall-clock seconds may pass between the two
        // openings; the notice is also the failure message.
        assertTrue(notices().get(0).matches("The free case is ready in (10:00|9:5\\d)\\."), notices().get(0));

        // The count is clamped to 5; the shortfall is for all five.
        run("/minedrop give @s 1");
        long price = ClientData.caseById.get("seeds").price();
        received.clear();
        send(new Payloads.OpenCase("seeds", 9));
        // A single notice means nothing was opened and the balance was not touched.
        assertEquals(List.of("Not enough coins: you need " + Money.format(5 * price - 100) + " more."), notices());

        // Five sets need 20 free entries, four per set.
        data().vault.clear();
        // With 585 of the 600 entries used only 15 are free, five short of the 20 needed.
        fillVault(585);
        long sets = ClientData.caseById.get("sets").price();
        // Exactly five sets' worth, so a successful opening must end at zero.
        data().balance = 5 * sets;
        received.clear();
        send(new Payloads.OpenCase("sets", 5));
        assertEquals(List.of("Your vault is full."), notices());
        // The refusal charged nothing.
        assertEquals(5 * sets, data().balance);
        // Dropping five entries leaves 580, exactly 20 free.
        data().vault.subList(0, 5).clear();
        send(new Payloads.OpenCase("sets", 5));
        assertEquals(0, data().balance);
        assertEquals(20, last(Payloads.CaseResult.class).uids().size());
        assertEquals(600, data().vault.size());
        // The twenty pieces are appended at the end as separate entries, each holding a class_1738
        // item.
        assertTrue(data().vault.subList(580, 600).stream().allMatch(e -> e.stack.method_7909() instanceof class_1738));
    }

    @Test
    void rareDropIsAnnouncedToAllAndKeptInTheFeedOfAPlayerWhoLeft() {
        // A second connected player whose outgoing queue collects server messages, so the
        // broadcast can be seen after the tester leaves.
        Connection other = new Connection();
        host.server.connect(new GameProfile(UUID.randomUUID(), "Watcher"), other, false);
        long price = ClientData.caseById.get("party").price();
        boolean rare = false;
        // Opens five party cases per round, up to 100 rounds, until a drop's value rates as high
        // rarity against the case price; balance and vault are reset each round so funds and space
        // never run out.
        for (int i = 0; i < 100 && !rare; i++) {
            data().balance = 5 * price;
            data().vault.clear();
            send(new Payloads.OpenCase("party", 5));
            ticks(1); // keeps within the action limit
            rare = last(Payloads.CaseResult.class).stacks().stream()
                    .anyMatch(s -> Rarity.of(MineDropServer.prices().value(s), price).isHigh());
            // Cleared so the next round's last() reads that round's result only.
            received.clear();
        }
        assertTrue(rare);
        UUID id = player().method_5667();
        // The tester leaves before the delayed announcement; the id is saved first because
        // player() is read before the disconnect.
        host.server.disconnect(player());
        // Only messages sent after the disconnect count.
        other.toClient.clear();
        // 150 ticks covers the feed delay seen in the first test.
        ticks(150);
        assertTrue(other.toClient.stream().anyMatch(p -> p.message() != null
                && p.message().getString().matches(".*Tester got .* from Party")));
        // The history of the player who left, read by saved id, still holds the high-rarity drop.
        List<Payloads.FeedEntry> history = MineDropSavedData.get(host.server).player(id).history;
        assertTrue(history.stream().anyMatch(e -> Rarity.of(MineDropServer.prices().value(e.stack()), price).isHigh()));
    }

    @Test
    void depositingASlotMovesItsStackIntoTheVault() {
        // The ten land in slot 1 because slot 0 holds the terminal.
        run("give minecraft:item_8477 10");
        received.clear();
        // The false flag deposits only that slot.
        send(new Payloads.Deposit(1, false));
        assertTrue(player().method_31548().method_5438(1).method_7960());
        assertEquals(10, data().vault.get(0).stack.method_7947());
        // The notice reports the count and the price-table value of all ten together.
        assertEquals(List.of("Deposited 10 items worth "
                + Money.format(MineDropServer.prices().value(new class_1799(class_1802.field_8477, 10))) + " coins."), notices());
        assertEquals(1, ClientData.vault.size());
    }

    @Test
    void depositSweepsAndLimits() {
        class_1661 inv = player().method_31548();
        // Slots 1 and 9 share an item (5 and 7), slot 10 holds another, slot 11 a third that turns
        // out untradeable.
        inv.method_5447(1, new class_1799(class_1802.field_8477, 5));
        inv.method_5447(9, new class_1799(class_1802.field_8477, 7));
        inv.method_5447(10, new class_1799(class_1802.field_8463, 3));
        inv.method_5447(11, new class_1799(class_1802.field_16538, 2));
        // Every stack of the slot's type, the hotbar too.
        send(new Payloads.Deposit(9, true));
        assertEquals(12, data().vault.get(0).stack.method_7947());
        assertTrue(inv.method_5438(1).method_7960());
        // The whole main inventory, untradeable stacks and the hotbar staying.
        inv.method_5447(2, new class_1799(class_1802.field_8463, 4));
        // Slot -1 means the whole main inventory: slot 10's three go to a second entry, while
        // hotbar slot 2 keeps its four and slot 11 keeps its untradeable two.
        send(new Payloads.Deposit(-1, false));
        assertEquals(3, data().vault.get(1).stack.method_7947());
        assertEquals(4, inv.method_5438(2).method_7947());
        assertEquals(2, inv.method_5438(11).method_7947());
        received.clear();
        send(new Payloads.Deposit(11, false));
        assertEquals(List.of("Nothing to deposit."), notices());
        // A full vault only tops up; the remainder stays in its slot.
        data().vault.get(0).stack.method_7939(50);
        fillVault(600);
        inv.method_5447(9, new class_1799(class_1802.field_8477, 64));
        received.clear();
        send(new Payloads.Deposit(9, false));
        assertEquals(50, inv.method_5438(9).method_7947());
        assertEquals(64, data().vault.get(0).stack.method_7947());
        // The deposit notice comes first, the full notice after it.
        assertEquals("Your vault is full.", notices().get(1));
        assertTrue(notices().get(0).startsWith("Deposited 14 items"));
    }

    @Test
    void sellingAndWithdrawingSelectedEntries() {
        // Entries are added on the server side only; the client mirror learns of them through the
        // action replies.
        PlayerData d = data();
        long sold = d.addSeparate(new class_1799(class_1802.field_8477, 10)).uid;
        long kept = d.addSeparate(new class_1799(class_1802.field_8463, 3)).uid;
        send(new Payloads.VaultAction(Payloads.VAULT_SELL, List.of(sold)));
        // The starting balance is zero, so the client balance equals the value of the ten sold.
        assertEquals(MineDropServer.prices().value(new class_1799(class_1802.field_8477, 10)), ClientData.balance);
        // The three land in slot 1, the first free slot after the terminal.
        send(new Payloads.VaultAction(Payloads.VAULT_WITHDRAW, List.of(kept)));
        assertTrue(d.vault.isEmpty());
        assertTrue(ClientData.vault.isEmpty());
        assertEquals(3, player().method_31548().method_5438(1).method_7947());
    }

    @Test
    void withdrawLeavesTheLeftoverAndAnUnknownActionDoesNothing() {
        class_1661 inv = player().method_31548();
        // Slots 1 to 35 are full and slot 5 has room for only four more of its item.
        for (int i = 1; i < 36; i++) inv.method_5447(i, new class_1799(class_1802.field_8620, 64));
        inv.method_5447(5, new class_1799(class_1802.field_8477, 60));
        PlayerData d = data();
        long a = d.addSeparate(new class_1799(class_1802.field_8477, 10)).uid;
        long b = d.addSeparate(new class_1799(class_1802.field_8477, 1)).uid;
        received.clear();
        // Entry a fills slot 5 with 4 of its 10 and keeps 6; b gets no room and keeps its 1, and
        // the notices report the four taken, then the full inventory.
        send(new Payloads.VaultAction(Payloads.VAULT_WITHDRAW, List.of(a, b)));
        assertEquals(64, inv.method_5438(5).method_7947());
        assertEquals(6, d.find(a).stack.method_7947());
        assertEquals(1, d.find(b).stack.method_7947());
        assertEquals(List.of("Took 4 items out of the vault.", "Your inventory is full."), notices());
        received.clear();
        // A code that is neither sell nor withdraw gets no reply and changes no entry.
        send(new Payloads.VaultAction(7, List.of(a, b)));
        assertTrue(received.isEmpty());
        assertEquals(2, d.vault.size());
    }
}
