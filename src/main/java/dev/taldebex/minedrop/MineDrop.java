/*
 * Sets up the mod on the server side. It registers the items and payloads, then hooks server
 * lifecycle, tick, entity-load, join and disconnect events, commands, the respawn inventory copy,
 * and two use-callbacks that keep the terminal from being handed over. It also registers the
 * network receivers that carry out client requests. The shared `ACTIONS` limiter gates every
 * receiver except cashout. It is cleared when the server stops and trimmed per player on
 * disconnect, so nothing carries over between sessions or players.
 */
package dev.taldebex.minedrop;

import dev.taldebex.minedrop.net.ActionLimiter;
import dev.taldebex.minedrop.net.Payloads;
import dev.taldebex.minedrop.server.CrashServer;
import dev.taldebex.minedrop.server.ExchangeServer;
import dev.taldebex.minedrop.server.MineDropCommand;
import dev.taldebex.minedrop.server.MineDropServer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1269;
import net.minecraft.class_1531;
import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7298;
import net.minecraft.class_8168;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MineDrop implements ModInitializer {

    public static final String MOD_ID = "minedrop";
    public static final Logger LOG = LoggerFactory.getLogger("MineDrop");

    /**
     * Puts the path under the `MOD_ID` namespace, so `id("terminal")` gives an identifier in
     * namespace "minedrop" with path "terminal".
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    /**
     * Static and shared by all rate-limited receivers, with entries keyed by the value
     * `player.method_5667()` returns.
     */
    private static final ActionLimiter ACTIONS = new ActionLimiter();

    @Override
    public void onInitialize() {
        ModItems.init();
        Payloads.register();

        // пересчёт экономики: на старте и после успешного /reload
        ServerLifecycleEvents.SERVER_STARTED.register(MineDropServer::recompute);
        // The third argument is the success flag, so after a failed reload the economy is left as
        // it was.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, rm, ok) -> {
            if (ok) MineDropServer.onReload(server);
        });
        // Clearing the limiter here means a server started again in the same process begins with
        // no leftover entries.
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> {
            MineDropServer.onStopped();
            ACTIONS.clear();
        });

        // Runs once at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(MineDropServer::onTick);
        ServerEntityEvents.ENTITY_LOAD.register((e, w) -> MineDropServer.onEntityLoad(e));

        // Only the player object from the handler (`h.field_14140`) is passed on; the sender and
        // server arguments are not used.
        ServerPlayConnectionEvents.JOIN.register(
                (h, s, server) -> MineDropServer.onJoin(h.field_14140));

        // при выходе игрока закрываем его краш-игру и забываем рейт-лимит
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> {
            // The crash game is closed first, then the player's limiter entry is dropped using the
            // same key `allowAction` uses.
            CrashServer.onLeave(h.field_14140);
            ACTIONS.forget(h.field_14140.method_5667());
        });

        CommandRegistrationCallback.EVENT.register(
                (dispatcher, access, env) -> MineDropCommand.register(dispatcher));

        // после смерти терминал переносится в новый инвентарь в тот же слот
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            if (alive) return; // без смерти инвентарь копируется целиком
            // Walks every slot of the old inventory. Each terminal found is written into the same
            // slot index of the new inventory, replacing whatever that slot held there.
            for (int i = 0; i < oldPlayer.method_31548().method_5439(); i++) {
                class_1799 stack = oldPlayer.method_31548().method_5438(i);
                if (stack.method_31574(ModItems.TERMINAL)) {
                    newPlayer.method_31548().method_5447(i, stack.method_7972());
                }
            }
        });

        // терминал в руке не отдаётся сущностям, принимающим предмет по ПКМ
        UseEntityCallback.EVENT.register(
                (p, w, h, e, hr) -> p.method_5998(h).method_31574(ModItems.TERMINAL)
                        && (e instanceof class_1533
                        || e instanceof class_1531
                        || e instanceof class_7298)
                        ? class_1269.field_5814
                        : class_1269.field_5811);
        // то же для блока, принимающего предмет из руки
        UseBlockCallback.EVENT.register(
                (p, w, h, hr) -> p.method_5998(h).method_31574(ModItems.TERMINAL)
                        && w.method_8320(hr.method_17777()).method_26204()
                        instanceof class_8168
                        ? class_1269.field_5814
                        : class_1269.field_5811);

        // Each receiver runs its action only when `allowAction` passes. A rejected request is
        // dropped without any reply to the client.
        ServerPlayNetworking.registerGlobalReceiver(Payloads.RequestSync.TYPE, (p, ctx) -> {
            if (allowAction(ctx.player())) MineDropServer.sendState(ctx.player());
        });
        ServerPlayNetworking.registerGlobalReceiver(Payloads.OpenCase.TYPE, (p, ctx) -> {
            if (allowAction(ctx.player())) MineDropServer.openCase(ctx.player(), p.caseId(), p.count());
        });
        ServerPlayNetworking.registerGlobalReceiver(Payloads.Deposit.TYPE, (p, ctx) -> {
            if (allowAction(ctx.player())) MineDropServer.deposit(ctx.player(), p.slot(), p.sameType());
        });
        ServerPlayNetworking.registerGlobalReceiver(Payloads.VaultAction.TYPE, (p, ctx) -> {
            if (allowAction(ctx.player())) MineDropServer.vaultAction(ctx.player(), p.action(), p.uids());
        });
        ServerPlayNetworking.registerGlobalReceiver(Payloads.Upgrade.TYPE, (p, ctx) -> {
            if (allowAction(ctx.player()))
                MineDropServer.upgrade(ctx.player(), p.uids(), p.counts(), p.coins(), p.target(), p.targetCount());
        });
        ServerPlayNetworking.registerGlobalReceiver(Payloads.CrashBet.TYPE, (p, ctx) -> {
            if (allowAction(ctx.player())) CrashServer.bet(ctx.player(), p.bet(), p.autoX100());
        });
        ServerPlayNetworking.registerGlobalReceiver(Payloads.Exchange.TYPE, (p, ctx) -> {
            if (allowAction(ctx.player())) ExchangeServer.exchange(ctx.player(), p);
        });
        // Cashout skips both the limiter and the alive and spectator checks, so it is handled even
        // when other actions are being refused.
        ServerPlayNetworking.registerGlobalReceiver(Payloads.CrashCashout.TYPE, (p, ctx) ->
                // кэшаут — без рейт-лимита
                CrashServer.cashout(ctx.player()));

        LOG.info("MineDrop загружен");
    }
    /** рейт-лимит + игрок жив и не наблюдатель. */
    private static boolean allowAction(class_3222 player) {
        // The checks short-circuit left to right. `ACTIONS.allow` is reached only for a live
        // non-spectator, with the server's `method_3780()` value as its second argument.
        return player.method_5805() && !player.method_7325()
                && ACTIONS.allow(player.method_5667(), player.field_13995.method_3780());
    }

}
