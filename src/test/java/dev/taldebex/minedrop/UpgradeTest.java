/*
 * Sends Upgrade payloads from the client and checks what the server does to the vault, the balance
 * and its replies. upgrade() clears received, sends one payload with stake uids, counts, coins,
 * target item and target count, then waits three ticks. of() picks replies by type. One test
 * forces a secret win through the minedrop.devshots property and follows the payout into the
 * vault, balance, State, a delayed Feed and chat. The other walks through each refusal and checks
 * that nothing was taken.
 */
package dev.taldebex.minedrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.taldebex.minedrop.data.MineDropSavedData;
import dev.taldebex.minedrop.data.PlayerData;
import dev.taldebex.minedrop.net.Payloads;
import dev.taldebex.minedrop.server.MineDropServer;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_5250;

import org.junit.jupiter.api.Test;

class UpgradeTest extends HostTest {
    /**
     * The refusal test expects staking STAKE for STAKE to give target_cheap, so TARGET has to be
     * priced above STAKE.
     */
    private static final class_1792 STAKE = class_1802.field_8695;
    private static final class_1792 TARGET = class_1802.field_8477;

    private PlayerData data() {
        return MineDropSavedData.get(host.server).player(player().method_5667());
    }

    private <T> List<T> of(Class<T> type) {
        return received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    private void upgrade(List<Long> uids, List<Integer> counts, long coins, class_1792 target, int n) {
        received.clear();
        ClientPlayNetworking.send(new Payloads.Upgrade(uids, counts, coins, target, n));
        ticks(3);
    }

    @Test
    void forcedSecretWinPaysSplitItemsAndTheFractionThenFeedsAndAnnounces() {
        PlayerData d = data();
        long uid = d.addSeparate(new class_1799(STAKE, 30)).uid;
        d.balance = 1000;
        long unit = MineDropServer.prices().base(TARGET);
        // The property forces the outcome of the next upgrade. It is cleared right after that send
        // so later steps run normally, and again in finally in case an assertion fails first.
        System.setProperty("minedrop.devshots", "ultra");
        String chat;
        try {
            chat = printed(() -> {
                upgrade(List.of(uid), List.of(20), 500, TARGET, 27);
                System.clearProperty("minedrop.devshots");
                Payloads.UpgradeResult r = of(Payloads.UpgradeResult.class).get(0);
                assertTrue(r.win() && r.secretHit());
                // The win pays whole items only: with mult 2.5, 27 × 2.5 = 67.5 gives 67.
                assertEquals((int) Math.floor(27 * r.mult()), r.count());
                // The leftover fraction is paid in coins at the target's base price: with mult 2.5
                // and unit 40, 0.5 × 40 = 20.
                assertEquals(Math.round(unit * (27 * r.mult() - r.count())), r.bonus());
                // 20 of the 30 staked items were taken, leaving 10 in the original entry.
                assertEquals(10, d.find(uid).stack.method_7947());
                // The balance started at 1000 and 500 coins were staked, so 500 remain plus the
                // bonus.
                assertEquals(500 + r.bonus(), d.balance);
                List<PlayerData.Entry> won = d.vault.stream().filter(e -> e.stack.method_31574(TARGET)).toList();
                // More than one entry, none above 64, shows the won items were split into stacks
                // of at most 64.
                assertTrue(won.size() > 1 && won.stream().allMatch(e -> e.stack.method_7947() <= 64));
                assertEquals(r.count(), won.stream().mapToInt(e -> e.stack.method_7947()).sum());
                assertTrue(of(Payloads.State.class).size() == 1 && of(Payloads.Feed.class).isEmpty());
                // No Feed after 130 ticks shows the announcement is held back; until then waits
                // for it to arrive.
                ticks(130);
                assertTrue(of(Payloads.Feed.class).isEmpty());
                until(() -> !of(Payloads.Feed.class).isEmpty());
                Payloads.FeedEntry entry = of(Payloads.Feed.class).get(0).entries().get(0);
                assertEquals(Payloads.FROM_RED_ZONE, entry.kind());
                assertEquals(r.count(), entry.stack().method_7947());
                ticks(2);
            });
        } finally {
            System.clearProperty("minedrop.devshots");
        }
        assertTrue(chat.contains("[Chat] ◆ Tester got "), chat);
    }

    /**
     * Runs one upgrade that must fail. Exactly one error Notice must come back, and its text key
     * must be "minedrop.notice." plus key. Reading .key requires the text to be a class_5250.
     */
    private void refused(String key, List<Long> uids, List<Integer> counts, long coins, class_1792 target, int n) {
        upgrade(uids, counts, coins, target, n);
        List<Payloads.Notice> notices = of(Payloads.Notice.class);
        assertTrue(notices.size() == 1 && notices.get(0).error(), key);
        assertEquals("minedrop.notice." + key, ((class_5250) notices.get(0).text()).key);
    }

    @Test
    void refusalsSendTheirNoticeAndTakeNothing() {
        PlayerData d = data();
        long uid = d.addSeparate(new class_1799(STAKE, 10)).uid;
        d.balance = 1000;
        // Each call breaks one rule. These are an unknown uid 999, 11 taken from a stack of 10,
        // coins above the 1000 balance or negative, and no stake at all. The last two are a target
        // no dearer than the stake and 64 targets for one coin.
        refused("item_missing", List.of(999L), List.of(1), 0, TARGET, 1);
        refused("item_missing", List.of(uid), List.of(11), 0, TARGET, 1);
        refused("no_money", List.of(uid), List.of(1), 1001, TARGET, 1);
        refused("no_money", List.of(uid), List.of(1), -1, TARGET, 1);
        refused("no_stake", List.of(), List.of(), 0, TARGET, 1);
        refused("target_cheap", List.of(uid), List.of(10), 0, STAKE, 10);
        refused("chance_low", List.of(), List.of(), 1, TARGET, 64);
        // A repeated entry is dropped without a word.
        upgrade(List.of(uid, uid), List.of(1, 1), 0, TARGET, 1);
        // An empty received means neither a Notice nor a State came back.
        assertTrue(received.isEmpty());
        while (d.vault.size() < PlayerData.VAULT_LIMIT) d.addSeparate(new class_1799(class_1802.field_8045));
        refused("vault_full", List.of(uid), List.of(1), 0, TARGET, 1);
        // After all the refusals, the stake, the balance and both win and loss counters are
        // unchanged.
        assertEquals(10, d.find(uid).stack.method_7947());
        assertEquals(1000, d.balance);
        assertEquals(0, d.upgradesWon + d.upgradesLost);
    }
}
