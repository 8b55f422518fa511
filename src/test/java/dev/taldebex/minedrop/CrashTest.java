package dev.taldebex.minedrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.taldebex.minedrop.client.ClientData;
import dev.taldebex.minedrop.economy.CrashRules;
import dev.taldebex.minedrop.net.Payloads;
import dev.taldebex.minedrop.server.CrashServer;
import dev.taldebex.minedrop.server.MineDropServer;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rides run on wall-clock time, so these tests sleep real milliseconds; the crash point is 3.50x. */
class CrashTest extends HostTest {
    @BeforeEach
    void fixCrashPoint() {
        System.setProperty("minedrop.devshots", "crash");
        run("/minedrop give @s 100");
    }

    @AfterEach
    void clearCrashPoint() {
        System.clearProperty("minedrop.devshots");
    }

    private <T> List<T> got(Class<T> type) {
        return received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    private String lastNotice() {
        List<Payloads.Notice> n = got(Payloads.Notice.class);
        return n.get(n.size() - 1).text().getString();
    }

    /** Ticks the host in real time until a CrashEnd count is reached, failing after three seconds. */
    private void untilEnds(int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 3000; got(Payloads.CrashEnd.class).size() < count; Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end, "no CrashEnd in three seconds");
            host.tick();
        }
    }

    @Test
    void betAutoAndCashoutThroughTheReceivers() throws InterruptedException {
        ClientPlayNetworking.send(new Payloads.CrashBet(2500, 101));
        // A second bet during the ride is ignored.
        ClientPlayNetworking.send(new Payloads.CrashBet(100, 0));
        ticks(3);
        assertEquals(List.of(new Payloads.CrashStart(2500, 101, 1200)), got(Payloads.CrashStart.class));
        assertEquals(7500, ClientData.balance);
        // The auto target settles on the server's tick.
        untilEnds(1);
        assertEquals(new Payloads.CrashEnd(true, 101, 350, 2525), got(Payloads.CrashEnd.class).get(0));
        assertEquals(10025, ClientData.balance);
        assertEquals(1, ClientData.crashRounds);
        assertEquals(101, ClientData.crashBest);

        ClientPlayNetworking.send(new Payloads.CrashBet(1000, 0));
        ticks(3);
        Thread.sleep(1500);
        // The cashout still goes through with the action allowance used up.
        for (int i = 0; i < 25; i++) ClientPlayNetworking.send(Payloads.RequestSync.INSTANCE);
        ClientPlayNetworking.send(Payloads.CrashCashout.INSTANCE);
        untilEnds(2);
        Payloads.CrashEnd end = got(Payloads.CrashEnd.class).get(1);
        assertTrue(end.won() && end.cashX100() > 101 && end.cashX100() < 350, end.toString());
        assertEquals(CrashRules.payout(1000, end.cashX100()), end.payout());
        assertEquals(9025 + end.payout(), ClientData.balance);
        assertEquals(2, ClientData.crashRounds);
        assertEquals(end.cashX100(), ClientData.crashBest);
    }

    @Test
    void refusedBetsClampedAutoAndHowARideEnds() throws InterruptedException {
        CrashServer.bet(player(), 9, 0);
        ticks(2);
        assertEquals("The bet must be at least 0.10 coins.", lastNotice());
        CrashServer.bet(player(), 10050, 0);
        ticks(2);
        assertEquals("Not enough coins: you need 0.50 more.", lastNotice());
        assertEquals(10000, MineDropServer.balance(player()));

        // A cashout on the pad is ignored; a reached auto target beats a later cashout.
        CrashServer.bet(player(), 1000, 50);
        CrashServer.cashout(player());
        Thread.sleep(1600);
        CrashServer.cashout(player());
        ticks(2);
        assertEquals(new Payloads.CrashStart(1000, 101, 1200), got(Payloads.CrashStart.class).get(0));
        assertEquals(List.of(new Payloads.CrashEnd(true, 101, 350, 1010)), got(Payloads.CrashEnd.class));

        // A player the server no longer finds loses the ride: no payout, no round counted.
        CrashServer.bet(player(), 1000, 200_000);
        host.server.method_3760().method_14571().remove(player());
        Thread.sleep(1300);
        ticks(1);
        host.server.method_3760().method_14571().add(player());
        CrashServer.cashout(player());
        ticks(2);
        assertEquals(100_000, got(Payloads.CrashStart.class).get(1).autoX100());
        assertEquals(1, got(Payloads.CrashEnd.class).size());
        assertEquals(9010, MineDropServer.balance(player()));
        assertEquals(1, ClientData.crashRounds);

        // Leaving settles the ride at the multiplier reached.
        CrashServer.bet(player(), 1000, 0);
        Thread.sleep(1600);
        host.server.disconnect(player());
        ticks(2);
        Payloads.CrashEnd left = got(Payloads.CrashEnd.class).get(1);
        assertTrue(left.won() && left.cashX100() > 101, left.toString());
        assertEquals(8010 + CrashRules.payout(1000, left.cashX100()), MineDropServer.balance(player()));
    }

    @Test
    void aPassedCrashBeatsTheAutoTargetAndTheCashout() throws InterruptedException {
        // An auto target at or above the crash point is never reached.
        CrashServer.bet(player(), 1000, 400);
        Thread.sleep(1200 + CrashRules.msFor(350) + 50);
        CrashServer.cashout(player());
        ticks(2);
        assertEquals(List.of(new Payloads.CrashEnd(false, 0, 350, 0)), got(Payloads.CrashEnd.class));
        assertEquals(9000, ClientData.balance);
        assertEquals(1, ClientData.crashRounds);
        assertEquals(0, ClientData.crashBest);
    }
}
