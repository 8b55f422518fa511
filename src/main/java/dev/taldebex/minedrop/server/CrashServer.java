/*
 * Runs one crash round per player from bet to settlement, keeping each live round in a UUID-keyed
 * map shared by bet, cashout, onTick, onLeave and onStopped. bet checks the stake, deducts it at
 * once, rolls a crash point and schedules launch LAUNCH_MS later. After launch a round ends by
 * reaching its auto target, by reaching the crash point, or by a manual cashout or leave at the
 * current multiplier. Every ending goes through finish, which removes the entry, credits any
 * payout, updates stats and sends the end packet, feed entry and chat line.
 */
package dev.taldebex.minedrop.server;

import dev.taldebex.minedrop.cases.Rarity;
import dev.taldebex.minedrop.data.PlayerData;
import dev.taldebex.minedrop.economy.CrashRules;
import dev.taldebex.minedrop.economy.Money;
import dev.taldebex.minedrop.net.Payloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

/** Crash rides live in memory only; leaving settles the ride at its current multiplier. */
public final class CrashServer {
    /**
     * Holds one round's fixed terms; launchAt is an absolute clock time in the future at creation,
     * so elapsed time counts from launch and is negative while the round waits.
     */
    private static final class Game {
        final long bet;
        final int crash;
        final int auto;
        final long launchAt;

        Game(long bet, int crash, int auto, long launchAt) {
            this.bet = bet;
            this.crash = crash;
            this.auto = auto;
            this.launchAt = launchAt;
        }

        long crashMs() {
            return CrashRules.msFor(crash);
        }

        /**
         * Auto cashout applies only when it is set (nonzero) and strictly below the crash point;
         * with crash 250 and auto 250 it never fires, and the round crashes instead.
         */
        boolean autoHits() {
            return auto > 0 && auto < crash;
        }
    }

    /**
     * Holds at most one live round per player; entries leave only through finish, the offline
     * sweep in onTick, or onStopped.
     */
    private static final Map<UUID, Game> games = new HashMap<>();
    private static final class_5819 random = class_5819.method_43047();

    private CrashServer() {
    }

    public static void bet(class_3222 player, long bet, int auto) {
        // A second bet while a round is live is ignored without a notice, so the first stake is
        // never overwritten.
        if (games.containsKey(player.method_5667()))
            return;
        PlayerData d = MineDropServer.data(player);
        if (bet < CrashRules.MIN_BET || bet > CrashRules.MAX_BET) {
            MineDropServer.notice(player, true, "minedrop.notice.crash_bet", Money.format(CrashRules.MIN_BET));
            return;
        }
        if (bet > d.balance) {
            MineDropServer.notice(player, true, "minedrop.notice.no_money", Money.format(bet - d.balance));
            return;
        }
        // An auto value of 0 means no auto cashout and is kept as is; any other value is clamped
        // into MIN_AUTO_X100..MAX_X100.
        if (auto != 0)
            auto = Math.max(CrashRules.MIN_AUTO_X100, Math.min(CrashRules.MAX_X100, auto));
        // The stake is taken before the round exists, so a loss needs no further debit and finish
        // only ever adds to the balance.
        d.balance -= bet;
        // Setting the minedrop.devshots system property to crash replaces the random roll with the
        // fixed crash value 350.
        boolean devShots = "crash".equals(System.getProperty("minedrop.devshots"));
        int crash = devShots ? 350 : CrashRules.rollCrash(random);
        Game g = new Game(bet, crash, auto, System.currentTimeMillis() + CrashRules.LAUNCH_MS);
        games.put(player.method_5667(), g);
        MineDropServer.dirty(player);
        ServerPlayNetworking.send(player, new Payloads.CrashStart(bet, auto, CrashRules.LAUNCH_MS));
        MineDropServer.sendState(player);
    }

    public static void cashout(class_3222 player) {
        Game g = games.get(player.method_5667());
        if (g == null)
            return;
        long elapsed = System.currentTimeMillis() - g.launchAt;
        // A cashout before launch is ignored and the round keeps going.
        if (elapsed < 0)
            return; // still on the pad
        // The auto target is checked first, so a late request still pays the auto value once it
        // was passed. Past the crash time the request is a loss. Otherwise the live multiplier is
        // capped at crash - 1, so a manual cashout never pays the crash point itself.
        if (g.autoHits() && elapsed >= CrashRules.msFor(g.auto))
            finish(player, g, g.auto);
        else if (elapsed >= g.crashMs())
            finish(player, g, 0);
        else
            finish(player, g, Math.min(g.crash - 1, CrashRules.x100At(elapsed)));
    }

    public static void onTick(MinecraftServer server) {
        if (games.isEmpty())
            return;
        long now = System.currentTimeMillis();
        // Iterates over a copy because finish and the offline sweep remove entries from games
        // during the loop.
        for (Map.Entry<UUID, Game> e : new ArrayList<>(games.entrySet())) {
            Game g = e.getValue();
            long elapsed = now - g.launchAt;
            if (elapsed < 0)
                continue;
            class_3222 p = server.method_3760().method_14602(e.getKey());
            // A round whose player is no longer found is dropped with no payout or refund, so the
            // stake deducted in bet stays gone.
            if (p == null) {
                games.remove(e.getKey());
                continue;
            }
            // Only auto and crash endings are settled here; a round below both keeps running until
            // the next tick or a cashout.
            if (g.autoHits() && elapsed >= CrashRules.msFor(g.auto))
                finish(p, g, g.auto);
            else if (elapsed >= g.crashMs())
                finish(p, g, 0);
        }
    }

    public static void onLeave(class_3222 player) {
        Game g = games.get(player.method_5667());
        if (g == null)
            return;
        // Clamped to 0 so that leaving before launch still settles, at the multiplier for time 0
        // capped at crash - 1, unlike cashout, which ignores requests made before launch.
        long elapsed = Math.max(0, System.currentTimeMillis() - g.launchAt);
        int cash;
        if (g.autoHits() && elapsed >= CrashRules.msFor(g.auto))
            cash = g.auto;
        else if (elapsed >= g.crashMs())
            cash = 0;
        else
            cash = Math.min(g.crash - 1, CrashRules.x100At(elapsed));
        finish(player, g, cash);
    }

    public static void onStopped() {
        // Live rounds are thrown away with no refund, no payout and no end packet.
        games.clear();
    }

    private static void finish(class_3222 player, Game g, int cash) {
        // The entry is removed first, so later cashout, tick or leave calls for this round find
        // nothing and cannot settle it twice.
        games.remove(player.method_5667());
        PlayerData d = MineDropServer.data(player);
        // A cash of 0 marks a loss and pays nothing; crashRounds counts every round, while
        // crashBest only ever rises on wins.
        long payout = cash > 0 ? CrashRules.payout(g.bet, cash) : 0;
        d.balance += payout;
        d.crashRounds++;
        if (cash > 0)
            d.crashBest = Math.max(d.crashBest, cash);
        MineDropServer.dirty(player);
        ServerPlayNetworking.send(player, new Payloads.CrashEnd(cash > 0, cash, g.crash, payout));
        MineDropServer.sendState(player);
        // The feed colour rises with cash: for example, 420 fails the 1000 and 500 tests and gets
        // CLASSIFIED, and anything from FEED_X100 up to 299 gets RESTRICTED.
        if (cash >= CrashRules.FEED_X100) {
            int color = cash >= 1000 ? Rarity.GOLD.color
                    : cash >= 500 ? Rarity.COVERT.color : cash >= 300 ? Rarity.CLASSIFIED.color : Rarity.RESTRICTED.color;
            class_1799 icon = new class_1799(class_1802.field_8639);
            String detail = CrashRules.text(cash) + " · +" + Money.format(payout);
            MineDropServer.pushHistory(player.field_13995, player,
                    new Payloads.FeedEntry(icon, color, Payloads.FROM_CRASH, "minedrop.tab.crash", detail));
        }
        // A chat broadcast needs both the multiplier threshold and a payout of at least 1000, so a
        // big multiplier on a small bet stays out of chat.
        if (cash >= CrashRules.ANNOUNCE_X100 && payout >= 1000) {
            class_2561 msg = class_2561.method_43470("◆ ").method_27692(class_124.field_1065).method_10852(class_2561.method_43469("minedrop.chat.crash",
                    class_2561.method_43470(player.method_7334().getName()).method_27692(class_124.field_1068),
                    class_2561.method_43470(CrashRules.text(cash)).method_27692(class_124.field_1076),
                    class_2561.method_43470(Money.format(payout)).method_27692(class_124.field_1054)).method_27692(class_124.field_1080));
            player.field_13995.method_3760().method_43514(msg, false);
        }
    }
}
