/*
 * Checks that the mod's saved world data outlives a restart and a partly damaged save. Each test
 * sets state through commands and payloads, then stops the host. start() builds a fresh
 * ConsoleHost on the same world folder and re-hooks received, and the State that arrives on join
 * is read back. The second test rewrites the gzipped data file between stop and start.
 */
package dev.taldebex.minedrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.taldebex.minedrop.data.MineDropSavedData;
import dev.taldebex.minedrop.data.PlayerData;
import dev.taldebex.minedrop.net.Payloads;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ConsoleHost;
import net.minecraft.class_1802;
import net.minecraft.class_2487;

import org.junit.jupiter.api.Test;

class SavedDataTest extends HostTest {
    /**
     * Returns the most recent State in received, or null when none has arrived.
     */
    private Payloads.State lastState() {
        Payloads.State s = null;
        for (Object p : received) if (p instanceof Payloads.State st) s = st;
        return s;
    }

    /** Starts a new host on the same world folder. */
    private void start() {
        received.clear();
        // The new host has its own client handler, so received is cleared and attached to it
        // before the join ticks run. That way the State sent on join is captured.
        host = new ConsoleHost(world, "Tester", true);
        host.client.getNetworkHandler().onPayload = received::add;
        ticks(2);
    }

    private PlayerData data(UUID id) {
        return MineDropSavedData.get(host.server).player(id);
    }

    @Test
    void balanceAndVaultSurviveQuitAndANewStart() {
        // 12.34 coins reads back as 1234, so the balance is stored in hundredths.
        run("/minedrop set Tester 12.34");
        run("give minecraft:item_8477 5");
        ClientPlayNetworking.send(new Payloads.Deposit(1, false));
        // Waits until a State lists exactly one vault entry, the deposited stack.
        until(() -> lastState() != null && lastState().vault().size() == 1);
        Payloads.VaultItem item = lastState().vault().get(0);
        host.stop();
        start();
        Payloads.State s = lastState();
        assertEquals(1234, s.balance());
        // Matching uids show that the restored entry is the same one, not a newly numbered copy.
        assertEquals(item.uid(), s.vault().get(0).uid());
        assertEquals(5, s.vault().get(0).stack().method_7947());
        assertTrue(s.vault().get(0).stack().method_31574(class_1802.field_8477));
        assertTrue(player().method_31548().method_5438(0).method_31574(ModItems.TERMINAL));
    }

    @Test
    void aKeyThatIsNotAUuidLosesOnlyThatPlayer() throws Exception {
        UUID other = UUID.randomUUID();
        data(other).balance = 77;
        host.stop();
        // A key that is not a uuid goes first, so the players after it must still load.
        Path file = world.resolve("data/minedrop.dat");
        class_2487 root;
        try (InputStream in = new GZIPInputStream(Files.newInputStream(file))) {
            root = class_2487.readFrom(in);
        }
        // The save nests player entries under data, then players, keyed by uuid string.
        class_2487 players = root.method_10562("data").method_10562("players");
        class_2487 withBad = new class_2487();
        // Copying other's real entry under "not-a-uuid" gives the bad key valid content, so only
        // the key itself is wrong.
        withBad.method_10566("not-a-uuid", players.method_10562(other.toString()));
        for (String k : players.method_10541()) withBad.method_10566(k, players.method_10562(k));
        root.method_10562("data").method_10566("players", withBad);
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(file))) {
            root.writeTo(out);
        }
        start();
        // 77 shows the loader skipped the bad key and still read the real entry after it.
        assertEquals(77, data(other).balance);
    }
}
