/*
 * Lets the player pick vault items by uid with a count, then pick one catalog target priced below
 * each of those items and below their total, and send an exchange request for a quantity of it.
 * Each frame, render draws the source grid, the target grid, a footer with give, receive and
 * change values, and the count popup when one is open. onState reconciles the selection with
 * refreshed ClientData once server state arrives. send records snapshot values and sets waiting.
 * The footer shows those values while waiting and for five seconds after the server's exchange
 * sequence advances.
 */
package dev.taldebex.minedrop.client.ui;

import dev.taldebex.minedrop.client.ClientData;
import dev.taldebex.minedrop.economy.ExchangeRules;
import dev.taldebex.minedrop.economy.Money;
import dev.taldebex.minedrop.net.Payloads;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import org.lwjgl.glfw.GLFW;

/**
 * Exchange tab: spend selected vault items to receive a chosen number of one
 * target item that is cheaper than each of them.
 */
@Environment(EnvType.CLIENT)
public final class ExchangeTab extends Tab {
    /**
     * Maps vault uid to the chosen count. Insertion order is kept, so the key list and value list
     * built in send line up index by index.
     */
    private final Map<Long, Integer> selected = new LinkedHashMap<>();
    private class_1792 target;
    private final TextInput search = new TextInput(32, null,
        class_2561.method_43471("minedrop.ui.search"), () -> catTarget = 0);
    /**
     * Accepts only digits, up to four characters. An empty value parses to 0 in quantity().
     */
    private final TextInput amount = new TextInput(4, c -> c >= '0' && c <= '9',
        class_2561.method_43470("1"), () -> {});
    private final TextInput popupAmount = new TextInput(4, c -> c >= '0' && c <= '9',
        class_2561.method_43470("1"), () -> {});
    /**
     * Uid of the item whose count popup is open. Null means the popup is closed, which render and
     * keyPressed both test.
     */
    private Long popupUid;

    /**
     * Each *Target is the wanted scroll offset, and each *Scroll eases toward it every frame
     * through approach.
     */
    private float invScroll, invTarget, catScroll, catTarget;
    private boolean waiting;
    /**
     * sentAt is the screen time the request went out. completedUntil is the time until which the
     * completed snapshot stays in the footer.
     */
    private float sentAt, completedUntil;
    /**
     * sentSequence is ClientData.exchangeSequence as it was at send. The last* fields are the
     * footer snapshot taken at send.
     */
    private long sentSequence, lastSource, lastTarget, lastRefund;

    public ExchangeTab(MineDropScreen screen) {
        super(screen);
        amount.set("1");
    }

    @Override public boolean busy() { return waiting; }
    /**
     * Drops waiting after 4 seconds without a state update, so the controls re-enable even if no
     * reply arrives.
     */
    @Override public void tick() { if (waiting && screen.time() - sentAt > 4f) waiting = false; }

    @Override
    public void onState() {
        // A sequence above the one recorded at send means the exchange was applied: the selection
        // and popup are cleared and the snapshot is kept for 5 seconds.
        if (waiting && ClientData.exchangeSequence > sentSequence) {
            selected.clear(); popupUid = null; completedUntil = screen.time() + 5;
        }
        // Any state update ends waiting, even when the sequence did not advance.
        waiting = false;
        // Removes selections whose vault item is gone and caps each count at the current stack
        // size. For example, 10 chosen from a stack now holding 6 becomes 6.
        var it = selected.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Integer> e = it.next();
            Payloads.VaultItem v = ClientData.vaultItem(e.getKey());
            if (v == null) it.remove();
            else e.setValue(Math.min(e.getValue(), v.stack().method_7947()));
        }
    }

    /**
     * Sums the price of each selected item at its chosen count. Uids missing from the vault add
     * nothing.
     */
    private long sourceValue() {
        long total = 0;
        for (var e : selected.entrySet()) {
            Payloads.VaultItem v = ClientData.vaultItem(e.getKey());
            if (v != null) total += ClientData.prices.value(v.stack().method_46651(e.getValue()));
        }
        return total;
    }

    private long cheapestUnit() {
        // Stays Long.MAX_VALUE when nothing is selected, so the "cheaper than every source" checks
        // pass trivially. targets() only filters when source > 0.
        long min = Long.MAX_VALUE;
        for (long uid : selected.keySet()) {
            Payloads.VaultItem v = ClientData.vaultItem(uid);
            if (v != null) min = Math.min(min, ClientData.prices.value(v.stack().method_46651(1)));
        }
        return min;
    }

    /**
     * Empty or non-numeric input gives 0, which valid() rejects.
     */
    private int quantity() {
        try { return Integer.parseInt(amount.value); }
        catch (NumberFormatException e) { return 0; }
    }

    private long unit() { return target == null ? 0 : ClientData.prices.value(new class_1799(target)); }

    private int maxAffordable() {
        long unit = unit(), source = sourceValue();
        // The target must be strictly cheaper than every source item.
        if (unit > 0 && source > unit && unit < cheapestUnit()) {
            // (source - 1) / unit keeps the output strictly below the source, so some change
            // always remains. With source 100 and unit 10 this allows 9, not 10. The result is
            // also capped by ExchangeRules.maxCount(target).
            return (int) Math.min(ExchangeRules.maxCount(target), (source - 1) / unit);
        }
        return 0;
    }

    /**
     * Used both to enable the button and to gate send. It also requires that the exchange payload
     * can be sent to the current server.
     */
    private boolean valid() {
        return !waiting && ClientPlayNetworking.canSend(Payloads.Exchange.TYPE)
            && quantity() > 0 && quantity() <= maxAffordable();
    }

    private void send() {
        if (!valid()) return;
        // Values are recorded before sending so the footer can show them while the reply is
        // pending. Clearing completedUntil stops an earlier completion window from taking over
        // afterwards.
        lastSource = sourceValue(); lastTarget = unit() * quantity();
        lastRefund = lastSource - lastTarget; sentSequence = ClientData.exchangeSequence;
        sentAt = screen.time(); waiting = true; completedUntil = 0;
        // The key and value copies come from the same map iteration, so counts[i] belongs to
        // uids[i]. The client-computed source and target values travel with the request.
        ClientPlayNetworking.send(new Payloads.Exchange(sentSequence, new ArrayList<>(selected.keySet()),
            new ArrayList<>(selected.values()), target, quantity(), lastSource, lastTarget));
        Sfx.click();
    }

    @Override
    public void render(Ui ui, float x, float y, float w, float h) {
        // The source panel takes 43% of the width minus the gap, floored. The footer's 50 px plus
        // an 8 px gap make up the 58 px under the panels.
        float gap = 10, left = (float) Math.floor((w - gap) * .43f), panelH = h - 58;
        sources(ui, x, y, left, panelH);
        targets(ui, x + left + gap, y, w - left - gap, panelH);

        float fy = y + panelH + 8;
        Draw.slot(ui.g, x, fy, w, 50, 0xFF16171C);
        // Shows the snapshot while waiting, or after a completion while the selection is still
        // empty and the 5 second window lasts. Selecting anything switches back to live values.
        boolean showSnapshot = waiting || (selected.isEmpty() && completedUntil > ui.time);
        long source = showSnapshot ? lastSource : sourceValue();
        long output = showSnapshot ? lastTarget : unit() * Math.max(0, quantity());
        // Clamped at 0 because the typed quantity can exceed what the source covers.
        long refund = showSnapshot ? lastRefund : Math.max(0, source - output);
        // Reserves 130 px on the right for the button and splits the rest into three columns.
        float part = (w - 130) / 3f;
        summary(ui, x + 10, fy + 9, "minedrop.exchange.give", source);
        summary(ui, x + 10 + part, fy + 9, "minedrop.exchange.receive", output);
        summary(ui, x + 10 + part * 2, fy + 9, "minedrop.exchange.change", refund);
        Widgets.button(ui, "exchange", x + w - 116, fy + 10, 106, 28,
            class_2561.method_43471(waiting ? "minedrop.exchange.wait" : "minedrop.tab.exchange"),
            Widgets.Style.PRIMARY, valid(), this::send);

        if (popupUid != null) popup(ui, x, y, w, h);
    }

    private void summary(Ui ui, float x, float y, String key, long value) {
        Draw.text(ui.g, class_2561.method_43471(key), x, y, 0xFF9097A3);
        Draw.money(ui.g, Money.format(value), x, y + 15, 0xFFFFD21F, 1, false);
    }

    private void panel(Ui ui, float x, float y, float w, float h, String title) {
        Draw.round(ui.g, x, y, w, h, 7, 0xFF16171C);
        Draw.roundOutline(ui.g, x, y, w, h, 7, 1, 0xFF2B2E36);
        Widgets.heading(ui, class_2561.method_43471(title), x + 8, y + 8);
    }

    private void sources(Ui ui, float x, float y, float w, float h) {
        panel(ui, x, y, w, h, "minedrop.exchange.source");
        float px = x + 8, pw = w - 16, gy = y + 50; float gh = h - 80;
        Draw.text(ui.g, Draw.fit(class_2561.method_43471("minedrop.exchange.source_hint"), (int) pw), px, y + 25, 0xFF9097A3);
        Draw.text(ui.g, Draw.fit(class_2561.method_43471("minedrop.exchange.deposit_hint"), (int) pw), px, y + 36, 0xFF5E6470);

        // Sorts a copy of the vault by whole-stack price, most valuable first.
        ArrayList<Payloads.VaultItem> list = new ArrayList<>(ClientData.vault);
        list.sort(Comparator.comparingLong((Payloads.VaultItem v) -> ClientData.prices.value(v.stack())).reversed());
        // Uses at least four columns, each needing about 46 px. Tile width is the panel width
        // minus the scrollbar margin and the 4 px gaps, divided by the column count.
        int cols = Math.max(4, (int) ((pw - 4) / 46));
        float size = (pw - 6 - 4 * (cols - 1)) / cols, th = 44;
        // Integer division rounds the row count up, and each row is 48 px high. For example, 9
        // items in 4 columns make 3 rows, giving 144.
        float content = (list.size() + cols - 1) / cols * 48;
        // The scroll target cannot pass the last row. When the content fits the viewport, the
        // limit is 0.
        invTarget = clamp(invTarget, 0, Math.max(0, content - gh));
        invScroll = approach(invScroll, invTarget, ui.dt);
        ui.onScroll(px, gy, pw, gh, a -> invTarget -= (float) a * 40);

        if (list.isEmpty()) Draw.center(ui.g, Draw.fit(class_2561.method_43471("minedrop.exchange.empty"), (int) pw), px + pw / 2, gy + gh / 2, 0xFF5E6470, 1, false);
        ui.clipInside(px, gy, px + pw, gy + gh);
        for (int i = 0; i < list.size(); i++) {
            float tx = px + (i % cols) * (size + 4), ty = gy + (i / cols) * 48 - invScroll;
            // Skips tiles lying completely outside the visible area.
            if (ty + th < gy || ty > gy + gh) continue;
            Payloads.VaultItem v = list.get(i);
            boolean chosen = selected.containsKey(v.uid());
            // A selected tile shows the chosen count and the price for that count, not for the
            // whole stack.
            class_1799 shown = chosen ? v.stack().method_46651(selected.get(v.uid())) : v.stack();
            boolean hover = Widgets.itemTile(ui, "exsrc" + v.uid(), tx, ty, size, th, shown,
                ClientData.prices.value(shown), chosen, waiting, (b, shift) -> {
                    if (waiting) return;
                    // A right click opens the count popup, for an already selected item or while
                    // under MAX_ITEMS. A left click toggles the item, and shift selects the whole
                    // stack.
                    if (b == 1) { if (chosen || selected.size() < ExchangeRules.MAX_ITEMS) openPopup(v); return; }
                    if (b != 0) return;
                    completedUntil = 0;
                    if (chosen) selected.remove(v.uid());
                    else if (selected.size() < ExchangeRules.MAX_ITEMS) selected.put(v.uid(), shift ? v.stack().method_7947() : 1);
                    // Resets the catalog scroll, since the target filter depends on the selection.
                    Sfx.click(); catTarget = 0;
                });
            if (hover) ui.tooltip(v.stack());
        }
        ui.unclip();
        Widgets.scrollbar(ui, px + pw - 3, gy, gh, invScroll, content);
        Draw.text(ui.g, class_2561.method_43469("minedrop.exchange.selected", selected.size(), ExchangeRules.MAX_ITEMS), px, y + h - 18, 0xFF9097A3);
        Widgets.button(ui, "exclear", x + w - 68, y + h - 24, 60, 18, class_2561.method_43471("minedrop.ui.select_none"), Widgets.Style.GHOST, !waiting && !selected.isEmpty(),
            () -> { selected.clear(); completedUntil = 0; });
    }

    private void targets(Ui ui, float x, float y, float w, float h) {
        panel(ui, x, y, w, h, "minedrop.exchange.target");
        // Leaves 103 px at the bottom for the target bar, quantity controls and hint.
        float px = x + 8, pw = w - 16, gy = y + 48, gh = h - 103;
        search.render(ui, px, y + 24, Math.min(180, pw), 16, true);
        ArrayList<ClientData.Target> list = new ArrayList<>();
        long source = sourceValue(), min = cheapestUnit();
        String q = search.value.trim().toLowerCase(Locale.ROOT);
        // The catalog appears only with a selection. Each entry must have a positive price, cost
        // less than the cheapest selected unit and less than the total, and contain the lowercased
        // query.
        if (source > 0) for (ClientData.Target t : ClientData.catalog) {
            long value = ClientData.prices.value(t.stack());
            if (value > 0 && value < min && value < source &&
                (q.isEmpty() || t.search().contains(q))) list.add(t);
        }
        int cols = Math.max(4, (int) ((pw - 4) / 46));
        float size = (pw - 6 - 4 * (cols - 1)) / cols, th = 44;
        float content = (list.size() + cols - 1) / cols * 48;
        catTarget = clamp(catTarget, 0, Math.max(0, content - gh));
        catScroll = approach(catScroll, catTarget, ui.dt);
        ui.onScroll(px, gy, pw, gh, a -> catTarget -= (float) a * 40);
        if (list.isEmpty()) Draw.center(ui.g, Draw.fit(class_2561.method_43471(source == 0 ? "minedrop.exchange.choose_source" : "minedrop.ui.nothing_found"), (int) pw), px + pw / 2, gy + gh / 2, 0xFF5E6470, 1, false);

        ui.clipInside(px, gy, px + pw, gy + gh);
        for (int i = 0; i < list.size(); i++) {
            float tx = px + (i % cols) * (size + 4), ty = gy + (i / cols) * 48 - catScroll;
            if (ty + th < gy || ty > gy + gh) continue;
            ClientData.Target t = list.get(i);
            // Tile ids are keyed by list index, so they shift as the filter changes.
            boolean hover = Widgets.itemTile(ui, "extgt" + i, tx, ty, size, th, t.stack(),
                ClientData.prices.value(t.stack()), target == t.item(), waiting, (b, shift) -> {
                    if (b == 0 && !waiting) {
                        // Choosing a target presets the quantity to 64, or 1024 with shift, capped
                        // at the affordable maximum. The result is 0 when nothing is affordable.
                        target = t.item(); amount.set(String.valueOf(Math.min(shift ? 1024 : 64, maxAffordable()))); completedUntil = 0; Sfx.click();
                    }
                });
            if (hover) ui.tooltip(t.stack());
        }
        ui.unclip();
        Widgets.scrollbar(ui, px + pw - 3, gy, gh, catScroll, content);

        float by = y + h - 49;
        Draw.rect(ui.g, px, by - 4, px + pw, by - 3, 0x22_FFFFFF);
        if (target != null) {
            Draw.item(ui.g, new class_1799(target), px, by + 3, 26);
            Draw.text(ui.g, Draw.fit(new class_1799(target).method_7964(), (int) pw - 140), px + 32, by + 4, 0xFFF2F3F5);
            Draw.money(ui.g, Money.format(unit()), px + 32, by + 18, 0xFF9097A3, 1, false);
        }
        float qx = x + w - 109;
        Draw.text(ui.g, class_2561.method_43471("minedrop.exchange.quantity"), qx, by + 1, 0xFF9097A3);
        Widgets.button(ui, "exminus", qx, by + 15, 20, 18, class_2561.method_43470("−"), Widgets.Style.GHOST, !waiting && quantity() > 1,
            () -> amount.set(String.valueOf(quantity() - 1)));
        if (!waiting) amount.render(ui, qx + 24, by + 15, 44, 18, false);
        else { Draw.slot(ui.g, qx + 24, by + 15, 44, 18, 0xFF101116); Draw.center(ui.g, class_2561.method_43470(amount.value), qx + 46, by + 20, 0xFF9097A3, 1, false); }
        // max(1, …) makes plus yield 1 when the field is empty or 0.
        Widgets.button(ui, "explus", qx + 72, by + 15, 20, 18, class_2561.method_43470("+"), Widgets.Style.GHOST, !waiting && quantity() < maxAffordable(),
            () -> amount.set(String.valueOf(Math.max(1, quantity() + 1))));

        // The old_server hint appears when the payload cannot be sent. When a target and source
        // exist but the quantity is out of range, it is replaced by the affordable count.
        class_2561 hint = class_2561.method_43471(!ClientPlayNetworking.canSend(Payloads.Exchange.TYPE)
            ? "minedrop.exchange.old_server" : "minedrop.exchange.rule");
        if (target != null && source > 0 && (quantity() < 1 || quantity() > maxAffordable())) {
            hint = class_2561.method_43469("minedrop.exchange.affordable", maxAffordable());
        }
        Draw.text(ui.g, Draw.fit(hint, (int) pw), px, y + h - 11, 0xFF5E6470);
    }

    private void openPopup(Payloads.VaultItem v) {
        // Preloads the current chosen count, or 1. Focus moves off the other inputs so typed
        // digits reach the popup. Enter confirms and Escape closes.
        popupUid = v.uid(); popupAmount.set(String.valueOf(selected.getOrDefault(v.uid(), 1)));
        popupAmount.focused = true; popupAmount.onEnter = this::confirmPopup; popupAmount.onEscape = () -> popupUid = null;
        amount.focused = false; search.focused = false; Sfx.click();
    }

    private void confirmPopup() {
        if (popupUid == null) return;
        Payloads.VaultItem v = ClientData.vaultItem(popupUid);
        if (v == null) { popupUid = null; return; }
        // Non-numeric or out-of-range counts keep the popup open. A vanished item closes it.
        int n; try { n = Integer.parseInt(popupAmount.value); } catch (NumberFormatException e) { return; }
        if (n < 1 || n > v.stack().method_7947()) return;
        // put covers both new and existing selections. The MAX_ITEMS limit was already checked
        // when the popup opened.
        selected.put(popupUid, n); popupUid = null; popupAmount.focused = false; completedUntil = 0; catTarget = 0;
    }

    private void popup(Ui ui, float x, float y, float w, float h) {
        Payloads.VaultItem v = ClientData.vaultItem(popupUid);
        if (v == null) { popupUid = null; return; }
        // The popup is lifted in z and drawn as a modal so it covers the grids and takes their
        // input. The pose push here pairs with the pop at the end.
        ui.g.method_51448().method_22903(); Draw.lift(ui.g, 450f); ui.beginModal(x, y, w, h);
        Draw.rect(ui.g, x, y, x + w, y + h, 0xB0000000);
        float pw = 260, ph = 112, px = x + (w - pw) / 2, py = y + (h - ph) / 2;
        Draw.round(ui.g, px, py, pw, ph, 6, 0xFF16171C); Draw.roundOutline(ui.g, px, py, pw, ph, 6, 1, 0xFFFFD21F);
        Widgets.heading(ui, class_2561.method_43471("minedrop.exchange.source_count"), px + 12, py + 10);
        Draw.item(ui.g, v.stack().method_46651(1), px + 12, py + 29, 24);
        Draw.text(ui.g, Draw.fit(v.stack().method_7964(), 200), px + 44, py + 30, 0xFFF2F3F5);
        Draw.text(ui.g, class_2561.method_43469("minedrop.ui.max_count", v.stack().method_7947()), px + 44, py + 43, 0xFF5E6470);
        popupAmount.render(ui, px + 12, py + 59, 56, 18, false);
        // Preset chips set 1, half (at least 1) and the full stack. A stack of 7 gives 1, 3 and 7.
        int[] counts = {1, Math.max(1, v.stack().method_7947() / 2), v.stack().method_7947()};
        String[] labels = {"1", "½", "minedrop.ui.max"};
        for (int i = 0; i < 3; i++) {
            int n = counts[i];
            // Only the third label is a translation key. The others are literal text.
            class_2561 label = i == 2 ? class_2561.method_43471(labels[i]) : class_2561.method_43470(labels[i]);
            Widgets.chip(ui, "excount" + i, px + 78 + i * 46, py + 59, 42, 18, label, false, true, () -> popupAmount.set(String.valueOf(n)));
        }
        Widgets.button(ui, "excountok", px + 12, py + 86, 110, 18, class_2561.method_43471("minedrop.ui.ok"), Widgets.Style.PRIMARY, true, this::confirmPopup);
        Widgets.button(ui, "excountcancel", px + 132, py + 86, 116, 18, class_2561.method_43471("minedrop.ui.cancel"), Widgets.Style.GHOST, true, () -> popupUid = null);
        ui.endModal(); ui.g.method_51448().method_22909();
    }

    /** Keys are consumed only while the popup is open. */
    @Override public boolean keyPressed(int key) {
        if (popupUid == null) return false;
        // Escape closes without changing the selection, and Enter applies the count just like OK.
        if (key == GLFW.GLFW_KEY_ESCAPE) { popupUid = null; return true; }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { confirmPopup(); return true; }
        return false;
    }
}
