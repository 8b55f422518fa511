/*
 * Draws two side-by-side panels. On the left is a filterable, sortable, scrollable grid of vault
 * items, where clicks build a selection of uids that the sell and withdraw buttons send. On the
 * right is a mirror of the local player's inventory, where clicking a slot sends a deposit
 * request. Each frame rebuilds the grid from ClientData.vault, the price table and the search
 * text, and only `selected`, scroll, sort and the sell-confirm deadline persist between frames.
 * Actions are sent through ClientPlayNetworking as Payloads records, and the selection is cleared
 * right after sending rather than on a reply.
 */
package dev.taldebex.minedrop.client.ui;

import dev.taldebex.minedrop.client.ClientData;
import dev.taldebex.minedrop.economy.CrashRules;
import dev.taldebex.minedrop.economy.Money;
import dev.taldebex.minedrop.net.Payloads;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** The vault plus a full mini inventory beside it — deposit by clicking a slot, sell by selection. */
@Environment(EnvType.CLIENT)
public final class VaultTab extends Tab {

    /**
     * Insertion order is kept, so the uid list sent on sell or withdraw follows click order; a uid
     * can appear at most once.
     */
    private final Set<Long> selected = new LinkedHashSet<>();
    /**
     * Matches the index `i` of the sort chips; sorted() treats any value other than 0 to 2 as the
     * name order.
     */
    private int sort = 0; // 0 price↓, 1 price↑, 2 newest, 3 name
    /**
     * scroll is the offset actually drawn, eased toward scrollTarget each frame; wheel input and
     * the search callback only move the target.
     */
    private float scroll, scrollTarget;
    /**
     * Deadline on the ui/screen clock while the sell button is armed; -1 stays disarmed as long as
     * that clock is non-negative.
     */
    private float confirmUntil = -1;
    /**
     * The lambda zeroes scrollTarget, so the grid eases back to the first row.
     */
    private final TextInput search =
            new TextInput(32, null, class_2561.method_43471("minedrop.ui.search"), () -> scrollTarget = 0);

    public VaultTab(MineDropScreen screen) {
        super(screen);
    }

    @Override
    public void onState() {
        // Drop selections for items no longer in the vault.
        Set<Long> present = new HashSet<>();
        // Builds a HashSet of live uids so the retainAll below is a set lookup per selected entry.
        for (Payloads.VaultItem v : ClientData.vault) present.add(v.uid());
        selected.retainAll(present);
    }

    /**
     * Works on a copy, so ClientData.vault is never reordered. Filtering is a case-insensitive
     * substring match on the display name, and List.sort is stable, so items with equal keys keep
     * vault order.
     */
    private List<Payloads.VaultItem> sorted() {
        List<Payloads.VaultItem> list = new ArrayList<>(ClientData.vault);
        // Locale.ROOT keeps lowercasing independent of the user's locale for both the query and
        // the names.
        String q = search.value.trim().toLowerCase(Locale.ROOT);
        if (!q.isEmpty())
            list.removeIf(v -> !v.stack().method_7964().getString().toLowerCase(Locale.ROOT).contains(q));
        switch (sort) {
            // The lambda parameter is typed explicitly because chaining reversed() stops Java
            // inferring it; prices are looked up on every comparison.
            case 0 -> list.sort(Comparator.comparingLong((Payloads.VaultItem v) -> ClientData.prices.value(v.stack()))
                    .reversed());
            case 1 -> list.sort(Comparator.comparingLong(v -> ClientData.prices.value(v.stack())));
            // Orders by uid, highest first.
            case 2 -> list.sort(Comparator.comparingLong(Payloads.VaultItem::uid).reversed());
            // String comparison here is case-sensitive, unlike the search filter.
            default -> list.sort(Comparator.comparing(v -> v.stack().method_7964().getString()));
        }
        return list;
    }

    @Override
    public void render(Ui ui, float x, float y, float w, float h) {
        float gap = 10;
        // The vault gets 60% of the width after the gap, floored to a whole pixel; e.g. w=400
        // gives lw=floor(390*0.6)=234 and the inventory panel 400-234-10=156.
        float lw = (float) Math.floor((w - gap) * 0.60f);
        renderVault(ui, x, y, lw, h);
        renderPlayer(ui, x + lw + gap, y, w - lw - gap, h);
    }

    private void renderVault(Ui ui, float x, float y, float w, float h) {
        class_332 g = ui.g;
        Draw.round(g, x, y, w, h, 7, 0xFF16171C);
        Draw.roundOutline(g, x, y, w, h, 7, 1, 0xFF2B2E36);

        float px = x + 8;
        float pw = w - 16;
        // Header: title, count, total value, sort, search.
        Widgets.heading(ui, class_2561.method_43471("minedrop.ui.vault_title"), px, y + 8);
        class_2561 cnt = class_2561.method_43470(ClientData.vault.size() + "/" + ClientData.vaultLimit);
        Draw.text(g, cnt, px + 12 + Draw.width(class_2561.method_43471("minedrop.ui.vault_title")), y + 9, 0xFF5E6470);
        long total = 0;
        // Sums the price of every vault item, not just those passing the search filter.
        for (Payloads.VaultItem v : ClientData.vault) total += ClientData.prices.value(v.stack());
        String ts = Money.format(total);
        float tw = Draw.moneyWidth(ts, 1);
        Draw.money(g, ts, px + pw - tw, y + 9, 0xFFFFD21F, 1, false);
        class_2561 totalL = class_2561.method_43471("minedrop.ui.total");
        // Estimates where the title and count end; the "total" label is drawn only if it fits
        // between that point and the money figure with a 4 px gap.
        float headEnd = px + 16 + Draw.width(class_2561.method_43471("minedrop.ui.vault_title")) + Draw.width(cnt);
        if (px + pw - tw - 4 - Draw.width(totalL) > headEnd)
            Draw.right(g, totalL, px + pw - tw - 4, y + 9, 0xFF5E6470, 1);

        float ry = y + 24;
        float sw = Math.min(120, pw * 0.3f);
        search.render(ui, px, ry, sw, 16, true);
        String[] sorts = {"minedrop.ui.sort_value", "minedrop.ui.sort_cheap", "minedrop.ui.sort_new", "minedrop.ui.sort_name"};
        float cx = px + sw + 6;
        for (int i = 0; i < sorts.length; i++) {
            class_2561 l = class_2561.method_43471(sorts[i]);
            float cw = Draw.width(l) + 14;
            // Stops at the first chip that would overflow, so on narrow panels the later sort
            // options are hidden entirely.
            if (cx + cw > px + pw) break;
            // Copied to an effectively final local so the click lambda captures this chip's index.
            int idx = i;
            Widgets.chip(ui, "sort" + i, cx, ry, cw, 16, l, sort == i, true, () -> sort = idx);
            cx += cw + 4;
        }

        // Item grid.
        float gy = ry + 22;
        // Leaves 34 px at the bottom for the action bar.
        float gh = y + h - 34 - gy;
        List<Payloads.VaultItem> list = sorted();
        float tgap = 4;
        // At least four columns, otherwise as many 40 px tiles with 4 px gaps as fit; e.g. pw=218
        // gives (222)/44 → 5 columns and tsz=(218-6-16)/5=39.2, with 6 px kept for the scrollbar.
        int cols = Math.max(4, (int) ((pw + tgap) / (40 + tgap)));
        float tsz = (pw - 6 - tgap * (cols - 1)) / cols;
        float th = 44;
        // Ceiling division: 9 items in 5 columns make 2 rows.
        int rows = (list.size() + cols - 1) / cols;
        float content = rows * (th + tgap);
        // Clamped each frame so the list can't scroll past its last row; when the content fits,
        // the maximum is 0.
        scrollTarget = clamp(scrollTarget, 0, Math.max(0, content - gh));
        scroll = approach(scroll, scrollTarget, ui.dt);
        // Each wheel unit moves the target by 40 px, and positive amounts scroll toward the top.
        ui.onScroll(px, gy, pw, gh, a -> scrollTarget -= (float) a * 40);

        // The empty state still falls through to the clip, grid loop and scrollbar, which draw
        // nothing for an empty list.
        if (list.isEmpty()) {
            // Drawn chevrons, not text glyphs.
            float cy = gy + gh / 2;
            Draw.glow(g, px + pw / 2, cy - 12, 30, 0x30FFD21F);
            Draw.chevron(g, px + pw / 2, cy - 18, 22, 12, 4.5f, 1, 0x55FFD21F);
            Draw.chevron(g, px + pw / 2, cy - 8, 22, 12, 4.5f, 1, 0xAAFFD21F);
            Draw.center(g, class_2561.method_43471(search.value.isEmpty() ? "minedrop.ui.vault_empty" : "minedrop.ui.nothing_found"),
                    px + pw / 2, cy + 6, 0xFF9097A3, 1, false);
            if (search.value.isEmpty())
                Draw.center(g, class_2561.method_43471("minedrop.ui.vault_empty2"), px + pw / 2, cy + 18,
                        0xFF5E6470, 1, false);
        }

        ui.clip(px, gy, px + pw, gy + gh);
        for (int i = 0; i < list.size(); i++) {
            float tx = px + (i % cols) * (tsz + tgap);
            float ty = gy + (i / cols) * (th + tgap) - scroll;
            // Tiles wholly above or below the clip area are skipped; partly visible ones are drawn
            // and cut by the clip.
            if (ty > gy + gh || ty + th < gy) continue;
            Payloads.VaultItem v = list.get(i);
            long value = ClientData.prices.value(v.stack());
            boolean sel = selected.contains(v.uid());
            boolean hover = Widgets.itemTile(ui, "v" + v.uid(), tx, ty, tsz, th, v.stack(), value, sel, false, (b, shift) -> {
                Sfx.click();
                // The clicked item's current state decides whether the group is added or removed,
                // and the loop walks all of ClientData.vault, so matches hidden by the search are
                // affected too.
                if (shift) { // shift selects every item of the same kind
                    boolean add = !selected.contains(v.uid());
                    for (Payloads.VaultItem o : ClientData.vault) {
                        if (class_1799.method_31577(o.stack(), v.stack())) {
                            if (add) selected.add(o.uid());
                            else selected.remove(o.uid());
                        }
                    }
                } else if (!selected.remove(v.uid())) selected.add(v.uid());
            });
            if (hover) ui.tooltip(v.stack());
        }
        ui.unclip();
        Widgets.scrollbar(ui, px + pw - 3, gy, gh, scroll, content);

        // Bottom action bar: select tools + sell + withdraw, with a live selected total.
        float by = y + h - 28;
        Draw.rect(g, px, by - 5, px + pw, by - 4, 0x14FFFFFF);
        long selValue = 0;
        for (long uid : selected) {
            // Uids no longer in the vault look up as null and add nothing to the total.
            Payloads.VaultItem v = ClientData.vaultItem(uid);
            if (v != null) selValue += ClientData.prices.value(v.stack());
        }
        boolean any = !selected.isEmpty();
        float bx = px;
        Widgets.button(ui, "selall", bx, by, 58, 20, class_2561.method_43471("minedrop.ui.select_all"), Widgets.Style.GHOST, !list.isEmpty(),
                () -> list.forEach(v -> selected.add(v.uid())));
        bx += 62;
        Widgets.button(ui, "selnone", bx, by, 58, 20, class_2561.method_43471("minedrop.ui.select_none"), Widgets.Style.GHOST, any, selected::clear);

        float sellW = Math.min(150, pw * 0.34f);
        float wdW = Math.min(110, pw * 0.24f);
        float sx = px + pw - sellW;
        boolean confirming = confirmUntil > ui.time;
        // The sum is copied into an effectively final local for the click lambda.
        long sv = selValue;
        Widgets.button(ui, "sell", sx, by, sellW, 20,
                class_2561.method_43471(confirming ? "minedrop.ui.sure" : "minedrop.ui.sell"),
                Money.format(selValue), confirming ? Widgets.Style.RED : Widgets.Style.GREEN, any, () -> {
                    // Sells worth 1000 coins or more need a second click within 3 seconds.
                    if (sv >= Money.ofCoins(1000.0) && !(confirmUntil > screen.time())) {
                        confirmUntil = screen.time() + 3;
                        return;
                    }
                    confirmUntil = -1;
                    // The selection is copied into a new list before the clear that follows.
                    ClientPlayNetworking.send(new Payloads.VaultAction(Payloads.VAULT_SELL, new ArrayList<>(selected)));
                    selected.clear();
                    Sfx.sell();
                });
        // Sits 6 px left of the sell button.
        Widgets.button(ui, "withdraw", sx - wdW - 6, by, wdW, 20, class_2561.method_43471("minedrop.ui.withdraw"),
                Widgets.Style.BLUE, any, () -> {
                    ClientPlayNetworking.send(new Payloads.VaultAction(Payloads.VAULT_WITHDRAW, new ArrayList<>(selected)));
                    selected.clear();
                });
        if (any) {
            class_2561 info = class_2561.method_43469("minedrop.ui.selected", selected.size());
            float ix = bx + 64;
            // The selected-count label is shown only if it ends at least 12 px before the withdraw
            // button.
            if (ix + Draw.width(info) < sx - wdW - 12)
                Draw.text(g, info, ix, by + 6, 0xFF9097A3);
        }
    }

    private void renderPlayer(Ui ui, float x, float y, float w, float h) {
        class_332 g = ui.g;
        Draw.round(g, x, y, w, h, 7, 0xFF16171C);
        Draw.roundOutline(g, x, y, w, h, 7, 1, 0xFF2B2E36);

        float px = x + 8;
        float pw = w - 16;
        class_310 mc = class_310.method_1551();
        // Without a player, only the panel background is drawn.
        if (mc.field_1724 == null) return;
        class_1661 inv = mc.field_1724.method_31548();

        Widgets.heading(ui, class_2561.method_43471("minedrop.ui.your_inv"), px, y + 8);
        long total = 0;
        for (int i = 0; i < inv.method_5439(); i++) total += ClientData.prices.value(inv.method_5438(i));
        String ts = Money.format(total);
        Draw.money(g, ts, px + pw - Draw.moneyWidth(ts, 1), y + 9, 0xFF9097A3, 1, false);
        Draw.text(g, Draw.fit(class_2561.method_43471("minedrop.ui.deposit_hint"), (int) pw), px, y + 24, 0xFF5E6470);

        // Nine slots must fit in pw-16, capped at 24 px; e.g. pw=140 gives floor(124/9)=13.
        float slot = Math.min(24, (float) Math.floor((pw - 16) / 9f));
        float sgap = 2;
        float gridW = slot * 9 + sgap * 8;
        float gx = px + (pw - gridW) / 2;
        float gy = y + 38;
        // Indices 9 to 35 form three rows, then indices 0 to 8 form a separate row below, and
        // index 40 is the offhand slot.
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++)
            slot(ui, inv, 9 + r * 9 + c, gx + c * (slot + sgap), gy + r * (slot + sgap), slot);
        float hy = gy + 3 * (slot + sgap) + 5;
        for (int c = 0; c < 9; c++)
            slot(ui, inv, c, gx + c * (slot + sgap), hy, slot);
        float oy = hy + slot + 6;
        Draw.text(g, class_2561.method_43471("minedrop.ui.offhand"), gx, oy + (slot - 8) / 2, 0xFF5E6470);
        slot(ui, inv, 40, gx + Draw.width(class_2561.method_43471("minedrop.ui.offhand")) + 6, oy, slot);

        // Persistent deposit-all.
        float by = oy + slot + 8;
        Widgets.button(ui, "depall", px, by, pw, 20, class_2561.method_43471("minedrop.ui.deposit_all"),
                Widgets.Style.PRIMARY, true, () -> {
                    // Index -1 with no shift distinguishes this deposit-all from the per-slot
                    // deposits sent by slot().
                    ClientPlayNetworking.send(new Payloads.Deposit(-1, false));
                    Sfx.deposit();
                });

        // Lifetime stats.
        float sy = by + 30;
        // Stats are drawn only while rows fit; each further row has its own height check.
        if (sy + 50 < y + h) {
            Widgets.heading(ui, class_2561.method_43471("minedrop.ui.stats"), px, sy);
            sy += 14;
            stat(ui, px, sy, pw, "minedrop.ui.stat_cases", class_2561.method_43470(String.valueOf(ClientData.casesOpened)));
            stat(ui, px, sy + 12, pw, "minedrop.ui.stat_upgrades",
                    class_2561.method_43470(ClientData.upgradesWon + " / " + ClientData.upgradesLost));
            if (sy + 36 < y + h)
                stat(ui, px, sy + 24, pw, "minedrop.ui.stat_best",
                        class_2561.method_43470("◆ " + Money.format(ClientData.bestDrop)));
            if (sy + 48 < y + h) {
                // A crashBest of zero or less shows a dash instead of a formatted value.
                String best = ClientData.crashBest > 0
                        ? CrashRules.text(ClientData.crashBest) : "—";
                stat(ui, px, sy + 36, pw, "minedrop.ui.stat_crash",
                        class_2561.method_43470(ClientData.crashRounds + " / " + best));
            }
        }
    }

    private void stat(Ui ui, float x, float y, float w, String key, class_2561 value) {
        // The label is trimmed to the width left after the right-aligned value plus 8 px.
        Draw.text(ui.g, Draw.fit(class_2561.method_43471(key), (int) (w - Draw.width(value) - 8)), x, y, 0xFF9097A3);
        Draw.right(ui.g, value, x + w, y, 0xFFF2F3F5, 1);
    }

    private void slot(Ui ui, class_1661 inv, int index, float x, float y, float s) {
        class_332 g = ui.g;
        class_1799 st = inv.method_5438(index);
        boolean hover = ui.over(x, y, s, s);
        boolean tradeable = ClientData.prices.tradeable(st);
        // The hover animation is keyed by slot index, so each slot eases independently.
        float f = ui.anim("slot" + index, hover, 18);
        // Hover blends toward a gold tint for tradeable stacks or a red tint otherwise; empty
        // slots multiply the blend by 0 and stay plain.
        Draw.slot(g, x, y, s, s, Draw.lerp(0xFF16171B, tradeable ? 0xFF2A2610 : 0xFF2A1414, f * (st.method_7960() ? 0 : 1)));
        if (hover && !st.method_7960()) Draw.frame(g, x, y, s, s, tradeable ? 0xFFFFD21F : 0xFFFF4D4D);
        if (st.method_7960()) return;
        float isz = 16;
        float ix = x + (s - isz) / 2, iy = y + (s - isz) / 2;
        Draw.item(g, st, ix, iy, isz);
        // The translate is bracketed by the calls around it so the offset applies only to the
        // overlay drawn at the icon origin.
        g.method_51448().method_22903();
        g.method_51448().method_46416(ix, iy, 0);
        g.method_51431(Draw.font(), st, 0, 0);
        g.method_51448().method_22909();
        if (!tradeable) {
            g.method_51448().method_22903(); // dark overlay marks items that can't be deposited
            Draw.lift(g, 210);
            Draw.round(g, x, y, s, s, 3, 0x88101116);
            g.method_51448().method_22909();
        }
        if (hover) ui.tooltip(st);
        ui.hit(x, y, s, s, (b, shift) -> {
            // Only button 0 deposits; other buttons are ignored.
            if (b != 0) return;
            // Tradeability is checked again at click time, and an untradeable stack raises a
            // notice instead of sending anything.
            if (!ClientData.prices.tradeable(st)) {
                screen.notice(class_2561.method_43471("minedrop.notice.not_tradeable")
                        .method_27692(class_124.field_1068), true);
                return;
            }
            // The slot index and the shift state are passed straight to the server.
            ClientPlayNetworking.send(new Payloads.Deposit(index, shift));
            Sfx.deposit();
        });
    }
}
