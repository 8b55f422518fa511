/*
 * Applies a client-proposed vault exchange only after ExchangeRules.plan has checked it against
 * the player's current data, the price table, the sequence number and the expected source and
 * target. PlayerData is untouched unless the plan succeeds, and then the vault, next uid, balance
 * and sequence are all replaced together from the plan.
 */
package dev.taldebex.minedrop.server;

import dev.taldebex.minedrop.data.PlayerData;
import dev.taldebex.minedrop.economy.ExchangeRules;
import dev.taldebex.minedrop.economy.Money;
import dev.taldebex.minedrop.net.Payloads;

import java.util.Locale;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

/** Exchange runs sequence-CAS'd on the server; the client only proposes. */
public final class ExchangeServer {
    private ExchangeServer() {
    }

    public static void exchange(class_3222 player, Payloads.Exchange request) {
        if (!player.method_5805() || player.method_7325())
            return;
        PlayerData data = MineDropServer.data(player);
        ExchangeRules.Plan plan = ExchangeRules.plan(data, MineDropServer.prices(),
                request.sequence(), request.uids(), request.counts(),
                request.target(), request.targetCount(),
                request.expectedSource(), request.expectedTarget());
        // A failed plan turns its error enum into a lowercased translation key, then resends state
        // so the client can resync with the unchanged data.
        if (!plan.ok()) {
            MineDropServer.notice(player, true, "minedrop.exchange.error." + plan.error().name().toLowerCase(Locale.ROOT));
            MineDropServer.sendState(player);
            return;
        }
        // The vault is replaced wholesale with the plan's list rather than patched entry by entry.
        data.vault.clear();
        data.vault.addAll(plan.vault());
        data.nextUid = plan.nextUid();
        data.balance = plan.balance();
        data.exchangeSequence = plan.sequence();
        MineDropServer.dirty(player);
        MineDropServer.notice(player, false, "minedrop.exchange.done", request.targetCount(),
                new class_1799(request.target()).method_7964(), Money.format(plan.refund()));
        MineDropServer.sendState(player);
    }
}
