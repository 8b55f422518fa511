/*
 * Client entry point. It loads local settings, lets both a key binding and the terminal item open
 * the MineDrop screen, and registers receivers that copy server packets into ClientData and
 * forward them to the MineDropScreen if one is open. With no screen open, results are dropped,
 * catalog, state, crash and feed packets only update ClientData, and notices go straight to the
 * player. ClientData is cleared on disconnect. Prices are added to item tooltips, and a balance
 * pill is drawn on the HUD while the terminal is held.
 */
package dev.taldebex.minedrop.client;

import dev.taldebex.minedrop.ModItems;
import dev.taldebex.minedrop.client.ui.Draw;
import dev.taldebex.minedrop.client.ui.MineDropScreen;
import dev.taldebex.minedrop.economy.Money;
import dev.taldebex.minedrop.item.TerminalItem;
import dev.taldebex.minedrop.net.Payloads;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class MineDropClient implements ClientModInitializer {
    /**
     * Registered in onInitializeClient with B as its default key.
     */
    public static class_304 openKey;

    @Override
    public void onInitializeClient() {
        ClientData.loadSettings();

        TerminalItem.openHook = MineDropClient::open;

        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.minedrop.open", class_3675.class_307.field_1668, GLFW.GLFW_KEY_B,
                "key.categories.minedrop"));
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // The while loop drains every queued press, so several presses in one tick do not
            // carry over. open is only called when there is a player and no other screen is
            // showing.
            while (openKey.method_1436()) {
                if (mc.field_1724 != null && mc.field_1755 == null) open();
            }
            // Runs on every tick, but returns at once unless the devshots property is set.
            DevShots.tick(mc);
        });

        // ---- server -> client ----
        ClientPlayNetworking.registerGlobalReceiver(Payloads.Catalog.TYPE, (p, ctx) -> ClientData.applyCatalog(p));
        // State is applied before onState so the screen reads the new values.
        ClientPlayNetworking.registerGlobalReceiver(Payloads.State.TYPE, (p, ctx) -> {
            ClientData.applyState(p);
            if (ctx.client().field_1755 instanceof MineDropScreen s) s.onState();
        });
        ClientPlayNetworking.registerGlobalReceiver(Payloads.CaseResult.TYPE, (p, ctx) -> {
            if (ctx.client().field_1755 instanceof MineDropScreen s) s.onCaseResult(p);
        });
        ClientPlayNetworking.registerGlobalReceiver(Payloads.UpgradeResult.TYPE, (p, ctx) -> {
            if (ctx.client().field_1755 instanceof MineDropScreen s) s.onUpgradeResult(p);
        });
        ClientPlayNetworking.registerGlobalReceiver(Payloads.CrashStart.TYPE, (p, ctx) -> {
            if (ctx.client().field_1755 instanceof MineDropScreen s) s.crashTab.onStart(p);
        });
        ClientPlayNetworking.registerGlobalReceiver(Payloads.CrashEnd.TYPE, (p, ctx) -> {
            // Crash results are recorded even with the screen closed. The newest goes first and
            // the list is trimmed from the tail to 24 entries, so a 25th result drops the oldest.
            ClientData.crashHistory.add(0, p.crashX100());
            while (ClientData.crashHistory.size() > 24) ClientData.crashHistory.remove(ClientData.crashHistory.size() - 1);
            if (ctx.client().field_1755 instanceof MineDropScreen s) s.crashTab.onEnd(p);
        });
        ClientPlayNetworking.registerGlobalReceiver(Payloads.Feed.TYPE, (p, ctx) -> {
            ClientData.feed = p.entries();
            if (ctx.client().field_1755 instanceof MineDropScreen s) s.onFeed();
        });
        ClientPlayNetworking.registerGlobalReceiver(Payloads.Notice.TYPE, (p, ctx) -> {
            if (ctx.client().field_1755 instanceof MineDropScreen s) {
                s.notice(p.text(), p.error());
            } else if (ctx.client().field_1724 != null) {
                ctx.client().field_1724.method_7353(p.text().method_27661()
                            .method_27692(p.error() ? class_124.field_1061 : class_124.field_1060), true);
            }
        });

        // Only server-derived data is cleared here. Settings are saved separately through
        // saveSettings.
        ClientPlayConnectionEvents.DISCONNECT.register((h, mc) -> ClientData.reset());

        // ---- price in item tooltips ----
        ItemTooltipCallback.EVENT.register((stack, ctx, flag, lines) -> {
            // Prices are not shown before the catalog arrives, and never for the terminal item.
            if (!ClientData.catalogReceived || stack.method_31574(ModItems.TERMINAL)) return;
            long v = ClientData.prices.value(stack);
            if (v <= 0) {
                lines.add(class_2561.method_43471("minedrop.tooltip.no_price").method_27692(class_124.field_1063));
                return;
            }
            // For stacks of more than one, the line carries two prices: v, and the value of
            // stack.method_46651(1).
            if (stack.method_7947() > 1) {
                lines.add(class_2561.method_43470("◆ ").method_27692(class_124.field_1065)
                        .method_10852(class_2561.method_43469("minedrop.tooltip.price_stack",
                                Money.format(v), Money.format(ClientData.prices.value(stack.method_46651(1))))
                                .method_27692(class_124.field_1054)));
            } else {
                lines.add(class_2561.method_43470("◆ ").method_27692(class_124.field_1065)
                        .method_10852(class_2561.method_43469("minedrop.tooltip.price", Money.format(v))
                                .method_27692(class_124.field_1054)));
            }
        });

        // ---- small balance pill when the terminal is in hand ----
        HudRenderCallback.EVENT.register((g, dt) -> renderHud(g));
    }

    public static void open() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        // If the server cannot receive RequestSync, the player gets the no_server notice instead
        // of the screen.
        if (!ClientPlayNetworking.canSend(Payloads.RequestSync.TYPE)) {
            mc.field_1724.method_7353(class_2561.method_43471("minedrop.notice.no_server").method_27692(class_124.field_1061), true);
            return;
        }
        mc.method_1507(new MineDropScreen());
    }

    private static void renderHud(class_332 g) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn without a player, while option field_1842 is set, or before the catalog
        // arrives.
        if (mc.field_1724 == null || mc.field_1690.field_1842 || !ClientData.catalogReceived) return;
        class_1799 main = mc.field_1724.method_6047();
        class_1799 off = mc.field_1724.method_6079();
        if (!main.method_31574(ModItems.TERMINAL) && !off.method_31574(ModItems.TERMINAL)) return;

        String s = Money.format(ClientData.balance);
        // The text is drawn at x + 7, so adding 14 leaves 7 pixels on each side. For example, a
        // text width of 40 gives w = 54 and places the pill at screen width minus 60, which leaves
        // a 6-pixel gap to the right edge.
        float w = Draw.moneyWidth(s, 1f) + 14;
        float x = g.method_51421() - w - 6, y = 6;
        Draw.round(g, x, y, w, 16, 5, 0xCC0D0E11);
        Draw.roundOutline(g, x, y, w, 16, 5, 1, 0x80FFD21F);
        Draw.money(g, s, x + 7, y + 4, 0xFFFFD21F, 1f, false);
    }
}
