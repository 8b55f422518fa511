/*
 * Draws and drives a tabbed panel UI in a virtual pixel space. The init hook picks that space's
 * scale once, and each frame is drawn from back to front: backdrop, panel shell, top bar with the
 * balance readout, drop feed, the active tab, toasts, flying coins, then the tooltip. The balance
 * readout, onBalanceChange and renderCoins share the pending-coin counters, so a gain shows only
 * as its coins land. Packet callbacks pass state to the five tab objects. Input is divided by k
 * and routed first to the ui hit areas or focused text inputs, then to the active tab and the
 * shortcuts.
 */
package dev.taldebex.minedrop.client.ui;

import dev.taldebex.minedrop.client.ClientData;
import dev.taldebex.minedrop.client.MineDropClient;
import dev.taldebex.minedrop.economy.Money;
import dev.taldebex.minedrop.net.Payloads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1041;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * The main shell: a framed panel with a top bar (brand, balance, window
 * buttons), the global drop feed, a content area that slides between
 * tabs, and toast notifications. Everything renders in virtual pixels.
 */
@Environment(EnvType.CLIENT)
public class MineDropScreen extends class_437 {
    /**
     * These indices follow the order of the tabs array built in the constructor, so number keys 1
     * to 5 select indices 0 to 4.
     */
    public static final int TAB_CASES = 0;
    public static final int TAB_VAULT = 1;
    public static final int TAB_UPGRADE = 2;
    public static final int TAB_CRASH = 3;
    public static final int TAB_EXCHANGE = 4;

    /**
     * The content area starts TOP_H + FEED_H + 8 virtual pixels below the panel top.
     */
    private static final float TOP_H = 30;
    /**
     * The feed strip is drawn 30 high at TOP_H + 2, inside the FEED_H band reserved here.
     */
    private static final float FEED_H = 34;

    public final Ui ui = new Ui();

    public final CasesTab casesTab;
    public final VaultTab vaultTab;
    public final UpgradeTab upgradeTab;
    public final CrashTab crashTab;
    public final ExchangeTab exchangeTab;
    private final Tab[] tabs;

    private int tab;
    /**
     * Stays -1 until the first switch; render reads it only to pick the slide direction.
     */
    private int prevTab = -1;
    /**
     * Starts far in the past, so on the first frames the switch easing input is already far above
     * 1 and the slide branch is skipped.
     */
    private float tabSwitchAt = -10;
    /** Scale from GUI units to virtual pixels, and the virtual viewport size. */
    private float k = 1;
    /**
     * vw and vh are the viewport size in virtual pixels, set by method_25426 and used for layout,
     * the toast width limit and the coin fallback origin.
     */
    private int vw;
    private int vh;

    /**
     * Zero point for time(), so every animation clock counts seconds from when the screen was
     * built.
     */
    private final long openedAt = System.nanoTime();
    private long lastFrame = System.nanoTime();

    /**
     * NaN means no reading yet; the first top-bar render snaps it to the real balance so the
     * readout never counts up from zero on open.
     */
    private double shownBalance = Double.NaN;
    /**
     * MIN_VALUE marks no earlier reading, so the first balance seen never counts as a change.
     */
    private long lastBalance = Long.MIN_VALUE;
    /** Horizontal offset of the feed strip while new entries slide in. */
    private float feedSlide;
    /**
     * A value of -1, with clickAt at -10, means no click has been recorded; onBalanceChange uses
     * only clicks from the last 3 seconds.
     */
    private float clickX = -1;
    private float clickY = -1;
    private float clickAt = -10;

    /** A notification with its own accent color. */
    @Environment(EnvType.CLIENT)
    private record Toast(class_2561 text, int accent, float born) {
    }

    /**
     * Kept oldest first and capped at four by notice; renderToasts drops entries older than 3.2
     * seconds.
     */
    private final List<Toast> toasts = new ArrayList<>();

    /** Coins flying from the opening to the balance readout — purely cosmetic. */
    @Environment(EnvType.CLIENT)
    private static final class Coin {
        /**
         * Start point (x0, y0) and Bezier control point (cx, cy); the end point is read live from
         * balX and balY each frame.
         */
        float x0, y0, cx, cy;
        /**
         * start is in ui seconds and may lie in the future for staggered coins; dur is the flight
         * length in seconds.
         */
        float start, dur;
        /**
         * Set once on landing so each coin takes its share off pendingCoins only one time.
         */
        boolean landed;

    }

    private final List<Coin> coins = new ArrayList<>();
    /** Floating balance deltas that drift below the balance. */
    @Environment(EnvType.CLIENT)
    private record Popup(String text, int color, float born) {
    }

    /**
     * Capped at three by onBalanceChange and dropped after 1.4 seconds by renderFloats.
     */
    private final List<Popup> floats = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Rewritten every frame by renderTopBar as the coin icon centre, so coins in flight home in on
     * the capsule even if its width changes.
     */
    private float balX;
    private float balY;
    /** Coins still in flight — the readout catches up as each lands. */
    private long pendingCoins;
    /**
     * Amount released from pendingCoins as each coin lands.
     */
    private long pendingPerCoin;

    /**
     * Each tab gets this screen. The array order must match the TAB_ constants and the name and
     * icon arrays in renderTabs. A stored lastTab outside the range is clamped, so 7 becomes 4 and
     * -1 becomes 0.
     */
    public MineDropScreen() {
        super(class_2561.method_43471("minedrop.title"));
        casesTab = new CasesTab(this);
        vaultTab = new VaultTab(this);
        upgradeTab = new UpgradeTab(this);
        crashTab = new CrashTab(this);
        exchangeTab = new ExchangeTab(this);
        tabs = new Tab[]{casesTab, vaultTab, upgradeTab, crashTab, exchangeTab};
        tab = Math.max(0, Math.min(tabs.length - 1, ClientData.lastTab));
    }

    /** Pick the largest scale up to the GUI scale that still leaves at least a
     * 640x360 virtual viewport; larger windows get more room rather than
     * bigger pixels. */
    @Override
    protected void method_25426() {
        // Worked example: gs 3 and a 1920x1080 window gives 640x360 at c = 3, so s = 3, k = 1 and
        // the viewport is 640x360. At 1600x900, c = 3 fails (533 wide), c = 2 gives 800x450, so s
        // = 2 and k = 2/3. If no c fits, s stays 1.
        class_1041 win = field_22787.method_22683();
        // Rounded and kept at least 1, so the loop runs at least once and k never divides by zero.
        int gs = Math.max(1, (int) Math.round(win.method_4495()));
        int W = win.method_4489();
        int H = win.method_4506();
        int s = 1;
        for (int c = gs; c >= 1; c--) {
            if (W / c >= 640 && H / c >= 360) {
                s = c;
                break;
            }
        }
        // k converts GUI units into virtual pixels
        k = (float) s / gs;
        // Floor keeps the viewport inside the window when the size does not divide evenly by s.
        vw = (int) Math.floor(W / (double) s);
        vh = (int) Math.floor(H / (double) s);
        // The ui object gets the same factor, so its own coordinates agree with the scaled
        // drawing.
        ui.k = k;
        // ask the server for fresh state
        ClientPlayNetworking.send(Payloads.RequestSync.INSTANCE);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    public int tab() {
        return tab;
    }

    public void setTab(int t) {
        // Calls with the current tab or an index out of range do nothing. Otherwise the old tab is
        // kept for slide direction, the switch time starts the slide, the choice is stored in
        // ClientData, and the new tab's onShow runs.
        if (t == tab || t < 0 || t >= tabs.length) return;
        prevTab = tab;
        tab = t;
        tabSwitchAt = time();
        ClientData.lastTab = t;
        tabs[t].onShow();
    }

    /** Seconds since the screen opened. */
    public float time() {
        // Float seconds from nanoTime, the clock shared by every animation here and passed to
        // ui.begin.
        return (System.nanoTime() - openedAt) / 1_000_000_000f;
    }

    // ── rendering ───────────────────────────────────────────────────────────

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        method_57734(partialTick);
        g.method_25296(0, 0, field_22789, field_22790, 0x88000000, 0xB8000000);
    }

    /**
     * Drawn back to front, so later layers (toasts, coins, tooltip) sit over the tab content.
     */
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        method_25420(g, mouseX, mouseY, partialTick);

        long nowNs = System.nanoTime();
        // dt is capped at 0.1 s, so after a 2-second stall the smoothing steps move at most dt*7 =
        // 0.7 of the way instead of overshooting.
        float dt = Math.min(0.1f, (nowNs - lastFrame) / 1_000_000_000f);
        lastFrame = nowNs;
        float time = time();

        // mouse position in GUI units from the raw cursor; ui works in
        // virtual pixels, so it is divided by k below
        double gx = field_22787.field_1729.method_1603() * field_22789 / Math.max(1, field_22787.method_22683().method_4480());
        double gy = field_22787.field_1729.method_1604() * field_22790 / Math.max(1, field_22787.method_22683().method_4507());
        g.method_51448().method_22903();
        // Scaling by k here makes the rest of the frame draw in virtual pixel coordinates.
        g.method_51448().method_22905(k, k, 1);
        ui.begin(g, gx / k, gy / k, time, dt);

        // the crash round advances whether or not its tab is shown
        crashTab.update(dt);

        // entrance: a short ease-out lift
        float open = Tab.easeOutQuart(time / 0.30f);
        // Wide viewports of 900 or more get a 14-pixel margin, others 8.
        float m = vw >= 900 ? 14 : 8;
        float px = m;
        // The panel starts 10 pixels low and eases up over 0.30 s, rounded so edges stay on whole
        // pixels.
        float py = Math.round(m + (1 - open) * 10);
        float pw = vw - m * 2;
        float ph = vh - m * 2;

        // panel shell
        Draw.blocks(g, "deepslate_tiles", px + 2, py + 2, pw - 4, ph - 4, 32, 0xFF2A2B33, 0xFF1C1D24);
        Draw.gradV(g, px + 2, py + 2, px + pw - 2, py + ph - 2, 0x9A0C0D11, 0xC00A0B0E);
        Draw.bevel(g, px, py, pw, ph, 0, 0xFF5A5D68, 0xFF0A0A0D, true);
        Draw.frame(g, px + 1, py + 1, pw - 2, ph - 2, 0x40000000);

        // ambient: slow rising motes
        renderAmbient(px + 2, py + 2, pw - 4, ph - 4);

        // The top bar comes before the feed and content because it writes balX, balY and the
        // balance counters that renderCoins reads later in the frame.
        renderTopBar(px, py, pw);
        renderFeed(px + 10, py + TOP_H + 2, pw - 20);

        // ── content area ──
        float cx = px + 10;
        // ch subtracts the top bar, the feed band and 16 pixels of padding (8 above the content, 8
        // below).
        float cy = py + TOP_H + FEED_H + 8;
        float cw = pw - 20;
        float ch = ph - TOP_H - FEED_H - 16;

        // tab switch: slide the new tab in under a fading dark overlay
        float st = Tab.easeOutQuart((time - tabSwitchAt) / 0.30f);
        if (st < 1f) {
            // Moving to a lower index gives dir -1, so going from tab 3 to tab 1 starts the new
            // tab 26 pixels to the left and it slides right into place.
            float dir = prevTab >= 0 && prevTab > tab ? -1f : 1f;
            // The clip begins 6 pixels above the content, to the panel bottom, so the sliding tab
            // cannot paint over the feed.
            ui.clip(px + 2, cy - 6, px + pw - 2, py + ph - 2);
            tabs[tab].render(ui, cx + (1 - st) * 26 * dir, cy, cw, ch);
            g.method_51448().method_22903();
            Draw.lift(g, 290);
            Draw.rect(g, px + 2, cy - 6, px + pw - 2, py + ph - 2,
                    Draw.withAlpha(0x0D0E12, (int) (230 * (1 - st))));
            g.method_51448().method_22909();
            ui.unclip();
        } else {
            tabs[tab].render(ui, cx, cy, cw, ch);
        }

        // Toasts stack down from just under the feed, centred on the panel.
        renderToasts(px + pw / 2, py + TOP_H + FEED_H + 4);
        renderCoins();

        // tooltip on top of everything
        g.method_51448().method_22903();
        Draw.lift(g, 400);
        ui.renderTooltip();
        g.method_51448().method_22909();

        ui.end();
        g.method_51448().method_22909();
    }

    /**
     * The fixed seed 1234 rebuilds the same 40 motes every frame, so only ui.time moves them. The
     * nextFloat calls must stay in the same order (speed, x, y), or every mote jumps to a new
     * place.
     */
    private void renderAmbient(float x, float y, float w, float h) {
        Random r = new Random(1234);
        int n = 40;
        float[] rects = new float[n * 4];
        int[] colors = new int[n];
        for (int i = 0; i < n; i++) {
            float speed = 4 + r.nextFloat() * 8;
            float px = x + r.nextFloat() * w + (float) Math.sin(ui.time * 0.5f + i) * 6;
            // The modulo wraps each mote from the top back to the bottom. life is 1 at the bottom
            // and 0 at the top.
            float py = y + h - ((r.nextFloat() * h + ui.time * speed) % h);
            float life = (py - y) / h;
            float tw = 0.5f + 0.5f * (float) Math.sin(ui.time * 2 + i * 1.7f);
            int col = i % 3 == 0 ? 0xFFFFD21F : i % 3 == 1 ? 0xFFB26BFF : 0xFFB0C8FF;
            rects[i * 4] = Math.round(px);
            rects[i * 4 + 1] = Math.round(py);
            rects[i * 4 + 2] = Math.round(px) + 1;
            rects[i * 4 + 3] = Math.round(py) + 1;
            // Alpha fades near both ends. At life 0.5 and full twinkle it is 30 + 70 = 100; at
            // life 0.1 it is 30 + 70 * 0.3 = 51.
            colors[i] = Draw.withAlpha(col, (int) (30 + 70 * tw * Math.min(1, life * 3) * Math.min(1, (1 - life) * 5)));
        }
        Draw.rects(ui.g, rects, colors, n);
    }

    /**
     * Right-side controls are laid out from right to left by moving rx. The tab row then fills the
     * gap between the wordmark end and the balance capsule, so it must come last.
     */
    private void renderTopBar(float x, float y, float w) {
        class_332 g = ui.g;
        float lx = x + 14;

        // brand
        Draw.brandMark(g, lx - 1, y + 7, 16);
        class_2561 mine = class_2561.method_43470("MINE").method_27692(class_124.field_1067);
        class_2561 drop = class_2561.method_43470("DROP").method_27692(class_124.field_1067);
        float tx = lx + 20;
        // The wordmark is drawn at scale 2, so each width is doubled when moving tx.
        float tx0 = tx;
        Draw.text(g, mine, tx, y + 7, 0xFFF2F3F5, 2, true);
        tx += Draw.width(mine) * 2;
        Draw.text(g, drop, tx, y + 7, 0xFFFFD21F, 2, true);
        tx += Draw.width(drop) * 2;

        // subtle shine sweep across the wordmark
        float phase = (ui.time * 0.22f) % 1f;
        if (phase < 0.28f) {
            float shineX = tx0 + (tx - tx0 - 9) * phase / 0.28f;
            ui.clip(Math.max(tx0, shineX), y + 7, Math.min(tx, shineX + 9), y + 23);
            g.method_51448().method_22903();
            Draw.lift(g, 210);
            Draw.text(g, mine, tx0, y + 7, 0xDDFFFFFF, 2, false);
            Draw.text(g, drop, tx0 + Draw.width(mine) * 2, y + 7, 0xDDFFF2C4, 2, false);
            g.method_51448().method_22909();
            ui.unclip();
        }
        // Leaves an 18-pixel gap between the wordmark and the first tab.
        tx += 18;

        // window buttons (right side): close, fast-open toggle, sound toggle
        float rx = x + w - 10;
        float bs = 18;
        float by = y + (TOP_H - bs) / 2 + 1;
        rx -= bs;
        // The close button runs method_25419, the same call the close key bindings use.
        iconButton("close", rx, by, bs, this::method_25419, (bx, byy, hov) ->
                Draw.cross(g, bx + bs / 2, byy + bs / 2, 7, 1.6f, hov ? 0xFFFF4D4D : 0xFFE0E0E0));
        rx -= bs + 4;
        iconButton("fast", rx, by, bs,
                () -> {
                    ClientData.fast = !ClientData.fast;
                    notice(class_2561.method_43471(ClientData.fast ? "minedrop.notice.fast_on" : "minedrop.notice.fast_off"), false);
                },
                (bx, byy, hov) -> Draw.bolt(g, bx + 4.5f, byy + 3.5f, 11,
                        ClientData.fast ? 0xFFFFD21F : hov ? 0xFFF2F3F5 : 0xFF9DA3AE));
        rx -= bs + 2;
        iconButton("sound", rx, by, bs,
                () -> ClientData.sound = !ClientData.sound, (bx, byy, hov) ->
                        Draw.speaker(g, bx + 3.5f, byy + 4, 10, ClientData.sound,
                                ClientData.sound ? (hov ? 0xFFF2F3F5 : 0xFFC8CCD4) : 0xFF5E6470));

        // big balance counter, animating toward its true value
        /*
         * The target is the current tab's held balance if it has one,
         * otherwise the client balance. Gains that belong to coins still in
         * flight are held back until each coin lands, so the readout catches
         * up as the flying coins hit it.
         */
        Long held = tabs[tab].heldBalance();
        long balance = held != null ? held : ClientData.balance;
        if (Double.isNaN(shownBalance)) shownBalance = balance;
        // A change between readings starts the effects, e.g. 1000 to 1500 passes a delta of 500.
        if (lastBalance != Long.MIN_VALUE && balance != lastBalance) {
            onBalanceChange(balance - lastBalance);
        }
        lastBalance = balance;
        // Gains still carried by flying coins are taken off the target, so the readout climbs only
        // as coins land.
        double target = balance - pendingCoins;
        // Each frame closes dt*7 of the gap, about 12 percent at 60 fps, then snaps once within 1.
        shownBalance += (target - shownBalance) * Math.min(1f, ui.dt * 7);
        if (Math.abs(target - shownBalance) < 1) shownBalance = target;
        String bal = Money.format(Math.round(shownBalance));
        class_2561 balLabel = class_2561.method_43470(bal).method_27692(class_124.field_1067);
        // The capsule is at least 86 wide, or label width plus 43 for the coin area and padding.
        float bw = Math.round(Math.max(86, 31 + Draw.width(balLabel) + 12));
        rx -= bw + 10;
        float bh = 24;
        float bty = Math.round(y + (TOP_H - bh) / 2 + 1);
        // Rising or falling counts only when the readout is more than 1 unit from the target,
        // which avoids colour flicker while it settles.
        boolean up = target > shownBalance + 1;
        boolean down = target < shownBalance - 1;
        // After a "balBump" pulse (sent by each coin landing), a half sine over 0.20 s scales the
        // capsule by up to 8 percent about its centre.
        float bump = ui.since("balBump") < 0.20f ? (float) Math.sin(Math.PI * ui.since("balBump") / 0.20f) : 0;
        g.method_51448().method_22903();
        g.method_51448().method_46416(rx + bw / 2f, bty + bh / 2f, 0);
        g.method_51448().method_22905(1 + 0.08f * bump, 1 + 0.08f * bump, 1);
        g.method_51448().method_46416(-(rx + bw / 2f), -(bty + bh / 2f), 0);
        // balance capsule
        Draw.bevel(g, rx, bty, bw, bh, 0xFF17150E, 0xFFCCAD4E, 0xFF66511B, true);
        Draw.frame(g, rx + 1, bty + 1, bw - 2, bh - 2, 0xFF88702A);
        Draw.gradV(g, rx + 2, bty + 2, rx + bw - 2, bty + bh - 2, 0xFF252116, 0xFF12110D);
        Draw.rect(g, rx + 3, bty + 2, rx + bw - 3, bty + 3, 0xFF6C5A2D);
        if (up || down || bump > 0) {
            Draw.frame(g, rx, bty, bw, bh,
                    up || bump > 0 ? 0xFF3BD671 : 0xFFFF4D4D);
        }
        Draw.coin(g, rx + 7, bty + 4, 16);
        Draw.text(g, balLabel, rx + 30, bty + 8,
                up || bump > 0 ? 0xFF3BD671 : 0xFFFFE79B, 1, true);
        g.method_51448().method_22909();
        // This is the centre of the 16-pixel coin icon drawn at rx + 7, bty + 4, the point coins
        // fly to.
        balX = rx + 15;
        balY = bty + 12;
        renderFloats(rx + bw / 2, bty + bh);
        if (ui.over(rx, bty, bw, bh)) ui.tooltip(List.of(
                class_2561.method_43471("minedrop.ui.balance").method_27692(class_124.field_1065),
                class_2561.method_43471("minedrop.ui.balance_hint").method_27692(class_124.field_1080)));

        // Uses rx after the capsule is placed, so the tabs get the width left over.
        renderTabs(tx, rx - 10, y);

        // Two 1-pixel lines, one dark and one faint light, separate the top bar from the feed.
        Draw.rect(g, x + 2, y + TOP_H, x + w - 2, y + TOP_H + 1, 0x60000000);
        Draw.rect(g, x + 2, y + TOP_H + 1, x + w - 2, y + TOP_H + 2, 0x18FFFFFF);
    }

    // ── balance reveal FX ───────────────────────────────────────────────────

    private void onBalanceChange(long delta) {
        if (delta > 0) {
            // A click in the last 3 seconds becomes the coin origin; otherwise coins start at the
            // viewport centre.
            boolean recent = ui.time - clickAt < 3 && clickX >= 0;
            float sx = recent ? clickX : vw / 2f;
            float sy = recent ? clickY : vh / 2f;
            /*
             * Bigger gains burst with more coins: 4..16 on a log10 scale.
             */
            int n = (int) Math.max(4, Math.min(16, 3 + 3 * Math.log10(Math.max(1, delta / 100.0))));
            for (int i = 0; i < n; i++) {
                Coin c = new Coin();
                c.x0 = sx + (random.nextFloat() - 0.5f) * 16;
                c.y0 = sy + (random.nextFloat() - 0.5f) * 10;
                // The control point sits near the midpoint with up to 40 pixels of sideways jitter
                // and 30 to 90 pixels above both ends, so each path arcs upward.
                c.cx = (c.x0 + balX) / 2 + (random.nextFloat() - 0.5f) * 80;
                c.cy = Math.min(c.y0, balY) - 30 - random.nextFloat() * 60;
                // Coins launch 0.035 s apart.
                c.start = ui.time + i * 0.035f;
                c.dur = 0.55f + random.nextFloat() * 0.20f;
                coins.add(c);
            }
            pendingCoins += delta;
            // The per-coin share spreads all pending gain over every unlanded coin, including
            // earlier bursts. Example: 500 over 5 coins gives 100 per landing.
            pendingPerCoin = Math.max(1, pendingCoins / Math.max(1, coinsInFlight()));
            floats.add(new Popup("+" + Money.format(delta), 0xFF3BD671, ui.time));
        } else {
            // losses only show a popup, no coins
            floats.add(new Popup("-" + Money.format(-delta), 0xFFFF6A5A, ui.time));
        }
        while (floats.size() > 3) floats.remove(0);
    }

    /**
     * Counts coins not yet marked landed; those waiting for their start time also count.
     */
    private int coinsInFlight() {
        int n = 0;
        for (Coin c : coins) if (!c.landed) n++;
        return n;
    }

    private void renderCoins() {
        // With no coins left, any remainder is cleared so the readout reaches the true balance.
        if (coins.isEmpty()) {
            pendingCoins = 0;
            return;
        }
        class_332 g = ui.g;
        g.method_51448().method_22903();
        Draw.lift(g, 350);
        // Plays at most one coin sound per frame, even when several coins land together.
        boolean dingDone = false;
        Iterator<Coin> it = coins.iterator();
        while (it.hasNext()) {
            Coin c = it.next();
            float t = (ui.time - c.start) / c.dur;
            // Staggered coins that have not started yet are skipped.
            if (t < 0) continue;
            if (t >= 1) {
                if (!c.landed) {
                    c.landed = true;
                    /*
                     * The last coin to land clears whatever is still pending,
                     * so integer remainders never linger.
                     */
                    int left = coinsInFlight();
                    // Integer division can leave remainders: 10 over 3 coins releases 3, 3, then
                    // the last landing clears the rest.
                    pendingCoins = left == 0 ? 0 : Math.max(0, pendingCoins - pendingPerCoin);
                    ui.pulse("balBump");
                    if (!dingDone) {
                        Sfx.coins(1.2f + random.nextFloat() * 0.6f);
                        dingDone = true;
                    }
                }
                it.remove();
                continue;
            }
            // Smoothstep timing along a quadratic Bezier from the start, past the control point,
            // to the balance icon.
            float e = t * t * (3 - 2 * t);
            float u = 1 - e;
            float x = u * u * c.x0 + 2 * u * e * c.cx + e * e * balX;
            float y = u * u * c.y0 + 2 * u * e * c.cy + e * e * balY;
            // Coins shrink from 9 pixels to about 5.9 at arrival.
            float s = 9 * (1 - 0.35f * e);
            Draw.coin(g, x - s / 2, y - s / 2, s);
        }
        g.method_51448().method_22909();
    }

    /**
     * Popups stay fully opaque for 1 s, fade over the next 0.4 s, drift down 6 pixels per second
     * and stack 10 pixels apart, oldest on top.
     */
    private void renderFloats(float cx, float y) {
        class_332 g = ui.g;
        floats.removeIf(f -> ui.time - f.born > 1.4f);
        g.method_51448().method_22903();
        Draw.lift(g, 320);
        float yy = y + 3;
        for (Popup f : floats) {
            float age = ui.time - f.born;
            float a = age < 1 ? 1 : 1 - (age - 1) / 0.4f;
            class_2561 t = class_2561.method_43470(f.text).method_27692(class_124.field_1067);
            Draw.center(g, t, cx, yy + age * 6, Draw.alpha(f.color, a), 1, true);
            yy += 10;
        }
        g.method_51448().method_22909();
    }

    private void renderTabs(float x0, float x1, float y) {
        class_332 g = ui.g;
        int n = tabs.length;
        // Names and icons are indexed in parallel with tabs, so adding a tab means adding to all
        // three.
        class_2561[] names = {
                class_2561.method_43471("minedrop.tab.cases"),
                class_2561.method_43471("minedrop.tab.vault"),
                class_2561.method_43471("minedrop.tab.upgrade"),
                class_2561.method_43471("minedrop.tab.crash"),
                class_2561.method_43471("minedrop.tab.exchange")};
        class_1799[] icons = {
                new class_1799(class_1802.field_8106),
                new class_1799(class_1802.field_8466),
                new class_1799(class_1802.field_8137),
                new class_1799(class_1802.field_8639),
                new class_1799(class_1802.field_8687)};
        // fit: full names with icons, then without icons, then with narrowed labels
        class_2561[] labels = new class_2561[n];
        float full = 0, bare = 0;
        for (int i = 0; i < n; i++) {
            labels[i] = names[i].method_27661().method_27692(class_124.field_1067);
            // Per-tab width estimate: 20 for the icon, label, 14 padding, 3 gap.
            full += 20 + Draw.width(labels[i]) + 14 + 3;
            bare += Draw.width(labels[i]) + 14 + 3;
        }
        float avail = x1 - x0;
        boolean withIcons = full <= avail;
        // shave the label padding first so all tabs stay on one row, then
        // truncate only if even that cannot make room
        float padding = 14;
        // Example: five tabs, bare 300, avail 260 gives padding floor(14 - 8) = 6, and 300 - 40
        // fits. With avail 240 it still does not fit, so each label is cut to max(16, 48 - 9) =
        // 39.
        if (!withIcons && bare > avail) {
            padding = Math.max(6, (float) Math.floor(14 - (bare - avail) / n));
            if (bare - (14 - padding) * n > avail) {
                int each = (int) Math.max(16, (avail / n) - padding - 3);
                for (int i = 0; i < n; i++) labels[i] = Draw.fit(labels[i], each);
            }
        }
        float tx = x0;
        float th = 22;
        float ty = y + 4;
        float activeX = 0, activeW = 0;
        for (int i = 0; i < n; i++) {
            class_2561 label = labels[i];
            // Widths are rounded so the frames, plates and hit boxes line up on whole pixels.
            float tw = Math.round((withIcons ? 20 : 0) + Draw.width(label) + padding);
            boolean active = tab == i;
            boolean hover = ui.over(tx, ty, tw, th);
            // f blends toward the hover or active look; a blends only toward the active gold text
            // and lift.
            float f = ui.anim("tab" + i, hover || active, 14);
            float a = ui.anim("tabA" + i, active, 12);
            // At full a, round(1.5) lifts the active tab 2 pixels.
            float lift = Math.round(a * 1.5f);
            // a slight lift on the active tab
            if (active) {
                Widgets.plate(ui, tx, ty - lift, tw, th, 0xFF3A3C45, 0xFF24252B, false);
            } else {
                Widgets.plate(ui, tx, ty, tw, th, Draw.lerp(0xFF202127, 0xFF2C2E35, f), Draw.lerp(0xFF16171B, 0xFF1F2025, f), false);
            }
            if (hover && !active) {
                Draw.frame(g, Math.round(tx), Math.round(ty), Math.round(tw), Math.round(th), 0x90FFFFFF);
            }
            // the active tab remembers its geometry for the indicator
            if (active) {
                activeX = tx;
                activeW = tw;
            }
            // The icon or label starts half the padding in, so the padding splits evenly on both
            // sides.
            float ix = tx + padding / 2;
            if (hover) ui.tooltip(List.of(names[i]));
            if (withIcons) {
                g.method_51448().method_22903();
                float bob = active ? (float) Math.sin(ui.time * 4) * 0.8f : 0;
                Draw.item(g, icons[i], ix, ty + (th - 16) / 2 - lift + bob, 16);
                g.method_51448().method_22909();
                ix += 20;
            }
            g.method_51448().method_22903();
            Draw.lift(g, 200);
            Draw.text(g, label, ix, ty + (th - 8) / 2 + 0.5f - lift,
                    Draw.lerp(Draw.lerp(0xFFA0A5B0, 0xFFFFFFFF, f), 0xFFFFD21F, a), 1, true);
            g.method_51448().method_22909();
            final int idx = i;
            // Only a left click on a different tab switches; clicking the active tab plays no
            // sound.
            ui.hit(tx, ty, tw, th, (b, s) -> {
                if (b == 0 && tab != idx) {
                    Sfx.click();
                    setTab(idx);
                }
            });
            // The 3-pixel step matches the gap in the width estimates above.
            tx += tw + 3;
        }
        // the glowing indicator slides to the active tab
        float ax = ui.smooth("tabIndX", activeX, 16);
        float aw = ui.smooth("tabIndW", activeW, 16);
        Draw.glow(g, ax + aw / 2, ty + th, aw * 0.5f, Draw.withAlpha(0xFFFFD21F, 60));
        Draw.rect(g, Math.round(ax + 3), Math.round(ty + th - 3), Math.round(ax + aw - 3), Math.round(ty + th - 1), 0xFFFFD21F);
    }

    @Environment(EnvType.CLIENT)
    private interface IconPainter {
        void paint(float x, float y, boolean hovered);
    }

    /**
     * Each id keys its own hover animation. The hit area fires only on left click, plays a click,
     * then runs the action.
     */
    private void iconButton(String id, float x, float y, float s, Runnable action, IconPainter painter) {
        boolean hover = ui.over(x, y, s, s);
        float f = ui.anim("ib" + id, hover, 16);
        Widgets.plate(ui, x, y, s, s, Draw.lerp(0xFF2A2C33, 0xFF3A3C45, f), Draw.lerp(0xFF1D1E23, 0xFF282A31, f), hover);
        painter.paint(x, y, hover);
        ui.hit(x, y, s, s, (b, sh) -> {
            if (b == 0) {
                Sfx.click();
                action.run();
            }
        });
    }

    // ── feed ────────────────────────────────────────────────────────────────

    private void renderFeed(float x, float y, float w) {
        class_332 g = ui.g;
        float h = 30;
        // sunken strip
        Draw.slot(g, x, y, w, h, 0xE00B0C0F);
        // brand mark + label
        Draw.brandMark(g, x + 4, y + (h - 16) / 2, 16);
        class_2561 label = class_2561.method_43471("minedrop.ui.feed_label").method_27692(class_124.field_1067);
        Draw.text(g, label, x + 22, y + (h - 8) / 2 + 0.5f, 0xFFF2F3F5, 1, true);
        // Entries start after the label and a faint 1-pixel divider.
        float fx = Math.round(x + 26 + Draw.width(label) + 6);
        Draw.rect(g, fx - 3, y + 4, fx - 2, y + h - 4, 0x22FFFFFF);

        List<Payloads.FeedEntry> feed = ClientData.feed;
        // With no entries, a fitted placeholder is shown and the slide and clip are skipped.
        if (feed.isEmpty()) {
            Draw.text(g, Draw.fit(class_2561.method_43471("minedrop.ui.feed_empty"), (int) (x + w - fx - 10)), fx + 4, y + (h - 8) / 2 + 0.5f, 0xFF5E6470);
            return;
        }

        // Eases the strip back to rest after onFeed pushes it left by one cell.
        feedSlide = approach(feedSlide, 0, ui.dt);
        ui.clip(fx, y, x + w - 2, y + h);
        float cw = 34;
        float gap = 3;
        float cx = fx + feedSlide;
        for (int i = 0; i < feed.size(); i++) {
            Payloads.FeedEntry e = feed.get(i);
            // Stops once a cell would start past the right edge; later entries stay hidden.
            if (cx > x + w) break;
            float sx = Math.round(cx);
            float sy = Math.round(y + 2);
            float sh = Math.round(h - 4);
            boolean hover = ui.over(sx, sy, cw, sh);
            int c = e.color();
            // Enchanted-case cells tint toward purple instead of the entry colour; hover raises
            // the tint from 16 to 30 percent.
            boolean ench = e.kind() == Payloads.FROM_ENCHANTED_CASE;
            Draw.slot(g, sx, sy, cw, sh, Draw.lerp(0xFF16171C, ench ? 0xFFB26BFF : c, hover ? 0.30f : 0.16f));
            Draw.rect(g, sx + 2, sy + sh - 3, sx + cw - 2, sy + sh - 1, c);
            // upgrade, red zone and crash entries get a colored corner marker
            if (e.kind() == Payloads.FROM_UPGRADE || e.kind() == Payloads.FROM_RED_ZONE || e.kind() == Payloads.FROM_CRASH) {
                // Red-zone entries get red, crash cyan, upgrade gold.
                int corner = e.kind() == Payloads.FROM_RED_ZONE ? 0xFFFF3B3B
                        : e.kind() == Payloads.FROM_CRASH ? 0xFF4FD8E8 : 0xFFFFD21F;
                Draw.triangle(g, sx + cw - 7, sy, sx + cw, sy, sx + cw, sy + 7, corner);
            }
            // enchanted case drops render with a glint
            if (ench) Draw.glint(g, sx + 1, sy + 1, cw - 2, sh - 2, 0.6f);
            Draw.item(g, ench ? Draw.glinted(e.stack()) : e.stack(), sx + (cw - 22) / 2, sy + (sh - 22) / 2 - 1, 22);
            // When method_7947() exceeds 1, that number is drawn in the cell's lower-right corner.
            if (e.stack().method_7947() > 1) {
                g.method_51448().method_22903();
                Draw.lift(g, 220);
                String amount = Integer.toString(e.stack().method_7947());
                Draw.text(g, class_2561.method_43470(amount),
                        sx + cw - Draw.width(amount) - 3, sy + sh - 12,
                        0xFFF2F3F5, 1, true);
                g.method_51448().method_22909();
            }
            if (hover) {
                Draw.rect(g, sx + 1, sy + 1, sx + cw - 1, sy + sh - 1, 0x30FFFFFF);
                List<class_2561> extra = new ArrayList<>();
                // The tooltip's extra lines are a method_43473() line followed by the source line.
                extra.add(class_2561.method_43473());
                // each kind of source line carries its own color
                class_2561 src = switch (e.kind()) {
                    case Payloads.FROM_ENCHANTED_CASE -> class_2561.method_43469("minedrop.feed.enchanted_case", class_2561.method_43471(e.source())).method_27692(class_124.field_1076);
                    case Payloads.FROM_UPGRADE -> class_2561.method_43469("minedrop.feed.upgrade", e.detail()).method_27692(class_124.field_1054);
                    case Payloads.FROM_RED_ZONE -> class_2561.method_43469("minedrop.feed.red_zone", e.detail()).method_27692(class_124.field_1061);
                    case Payloads.FROM_CRASH -> class_2561.method_43469("minedrop.feed.crash", e.detail()).method_27692(class_124.field_1075);
                    default -> class_2561.method_43469("minedrop.feed.case", class_2561.method_43471(e.source())).method_27692(class_124.field_1075);
                };
                extra.add(src);
                // crash entries show only the source line, not the item tooltip
                if (e.kind() == Payloads.FROM_CRASH) ui.tooltip(List.of(src));
                else ui.tooltip(e.stack(), extra);
            }
            cx += cw + gap;
        }
        ui.unclip();
        // fade the right edge so the strip feels endless
        Draw.gradH(g, x + w - 30, y + 1, x + w - 1, y + h - 1, 0x000B0C0F, 0xFF0B0C0F);
    }

    /**
     * Moves dt*8 of the gap per call and snaps within 0.2. From -37 at dt 0.0167 it moves to about
     * -32.1.
     */
    static float approach(float cur, float target, float dt) {
        float v = cur + (target - cur) * Math.min(1f, dt * 8);
        return Math.abs(v - target) < 0.2f ? target : v;
    }

    // ── toasts ──────────────────────────────────────────────────────────────

    private void renderToasts(float cx, float y) {
        class_332 g = ui.g;
        float now = ui.time;
        toasts.removeIf(toast -> now - toast.born > 3.2f);
        g.method_51448().method_22903();
        Draw.lift(g, 300);
        float ty = y;
        for (Toast t : toasts) {
            float age = now - t.born;
            float in = Tab.easeOutBack(age / 0.25f);
            float out = age > 2.8f ? 1 - (age - 2.8f) / 0.4f : 1;
            float alpha = Math.max(0, Math.min(1, Math.min(age / 0.15f, out)));
            // long, translated or not: truncate rather than spill off-screen
            class_2561 text = Draw.fit(t.text, Math.max(60, vw - 80));
            // 30 pixels of width hold the accent tag on the left and the margins.
            float tw = Math.round(Draw.width(text) + 30);
            float th = 20;
            float tx = Math.round(cx - tw / 2);
            float yy = Math.round(ty - (1 - in) * 12);
            int accent = t.accent;
            Draw.rect(g, tx + 1, yy, tx + tw - 1, yy + th, Draw.alpha(0xF0100010, alpha));
            Draw.rect(g, tx, yy + 1, tx + tw, yy + th - 1, Draw.alpha(0xF0100010, alpha));
            Draw.frame(g, tx + 1, yy + 1, tw - 2, th - 2, Draw.alpha(Draw.withAlpha(accent, 200), alpha));
            // small colored tag at the left
            Draw.rect(g, tx + 6, yy + th / 2 - 2, tx + 10, yy + th / 2 + 2, Draw.alpha(accent, alpha));
            Draw.text(g, text, tx + 18, yy + 6, Draw.alpha(0xFFF2F3F5, alpha), 1, true);
            ty += th + 3;
        }
        g.method_51448().method_22909();
    }

    /**
     * Errors get a red accent and the error sound, others green. Past four toasts the oldest is
     * dropped.
     */
    public void notice(class_2561 text, boolean error) {
        toasts.add(new Toast(text, error ? 0xFFFF4D4D : 0xFF3BD671, ui.time));
        while (toasts.size() > 4) toasts.remove(0);
        if (error) Sfx.error();
    }

    /** A toast with a caller-chosen accent and no error sound. */
    public void notice(class_2561 text, int accent) {
        toasts.add(new Toast(text, accent, ui.time));
        while (toasts.size() > 4) toasts.remove(0);
    }

    // ── packet-driven state for tabs ────────────────────────────────────────

    public void onState() {
        // Every tab gets the state update, not only the visible one, so hidden tabs are current
        // when shown.
        for (Tab t : tabs) t.onState();
    }

    public void onCaseResult(Payloads.CaseResult result) {
        casesTab.onResult(result);
    }

    public void onUpgradeResult(Payloads.UpgradeResult result) {
        upgradeTab.onResult(result);
    }

    public void onFeed() {
        // new entries slide in from the left
        feedSlide = -(34 + 3);
    }

    @Override
    public void method_25393() {
        // Ticks every tab, so hidden tabs keep running their timers.
        for (Tab t : tabs) t.tick();
    }

    // ── input ───────────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Stored in virtual pixels before ui.click, so any click, even one no widget handles, can
        // serve as the next coin origin.
        clickX = (float) (mouseX / k);
        clickY = (float) (mouseY / k);
        clickAt = ui.time;
        if (ui.click(mouseX / k, mouseY / k, button)) return true;
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only vertical scroll is passed on, and nothing falls back to the parent handler.
        return ui.scroll(mouseX / k, mouseY / k, scrollY);
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        // Key order: a focused input that handles the key, then the active tab, then digit
        // shortcuts, then the close bindings, then the parent.
        for (TextInput in : ui.inputs())
            if (in.focused && in.keyPressed(key)) return true;
        if (tabs[tab].keyPressed(key)) return true;
        // Keys 1 to 5 pick tabs by offset from GLFW_KEY_1, so key 3 selects index 2.
        if (key >= GLFW.GLFW_KEY_1 && key < GLFW.GLFW_KEY_1 + tabs.length) {
            Sfx.click();
            setTab(key - GLFW.GLFW_KEY_1);
            return true;
        }
        // Either binding, field_1822 or MineDropClient.openKey, calls method_25419, the same as
        // the close button.
        if (field_22787.field_1690.field_1822.method_1417(key, scanCode)
                || MineDropClient.openKey.method_1417(key, scanCode)) {
            method_25419();
            return true;
        }
        return super.method_25404(key, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char c, int modifiers) {
        // Typed characters go to the first focused input that takes them, then to the parent.
        for (TextInput in : ui.inputs())
            if (in.focused && in.charTyped(c)) return true;
        return super.method_25400(c, modifiers);
    }

    @Override
    public void method_25432() {
        // Lets the crash tab react to closing, then stores the current tab and saves settings.
        crashTab.onClose();
        ClientData.lastTab = tab;
        ClientData.saveSettings();
    }
}
