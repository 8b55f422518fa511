/*
 * Client-side case shop tab with two views: a grid of cases and a detail view for one case. The
 * grid is filtered by the shared category and bucketed into price tiers. Clicking a card calls
 * openDetail, which sets selected, and render then draws the detail view instead of the grid. An
 * opening runs through a fixed order. requestOpen checks the cooldown or balance, enters WAIT and
 * sends OpenCase. onResult receives the server's CaseResult, builds one Strip per drop and enters
 * SPIN. renderStage promotes SPIN to REVEAL once the last strip has stopped, and the reveal
 * buttons return to IDLE or request again. phase, phaseStart, strips, sold and resultUids are
 * shared by the render code, the input handlers and the network callback.
 */
package dev.taldebex.minedrop.client.ui;

import dev.taldebex.minedrop.cases.CaseDef;
import dev.taldebex.minedrop.cases.Cases;
import dev.taldebex.minedrop.cases.Rarity;
import dev.taldebex.minedrop.client.ClientData;
import dev.taldebex.minedrop.economy.Money;
import dev.taldebex.minedrop.net.Payloads;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/**
 * Case shop tab: a category and price-tier grid of cases, and a detail view with the opening reel,
 * the reveal cards and the case's drop table.
 */
@Environment(EnvType.CLIENT)
public final class CasesTab extends Tab {
    /**
     * Every reel holds 64 cards, and index 56 is overwritten with the real drop so the reel comes
     * to rest on it; the 7 cards after it keep the strip filled past the centre marker when it
     * stops.
     */
    private static final int STRIP_LEN = 64;
    private static final int WIN_INDEX = 56;

    /** Scroll positions ease toward their targets. */
    private float scroll, scrollTarget;
    /**
     * Static, so the chosen category survives a new tab instance; null means "all" and is always
     * compared with Objects.equals.
     */
    private static String category; // null = all
    /**
     * Horizontal offset of the category chip row in pixels, clamped every frame to 0..maxRow so a
     * shrinking window never leaves it past the end.
     */
    private float catRowScroll;
    /**
     * Scroll of the drop table in the detail view; contentScroll eases toward contentTarget the
     * same way the grid scroll does, and both are zeroed whenever a case is opened.
     */
    private float contentScroll, contentTarget;
    /** When the grid / detail view was entered; newly visible cards stagger in from here. */
    private float gridShownAt, detailShownAt;

    // detail state
    private CaseDef selected;

    /**
     * Phase order: IDLE to WAIT when a request is sent, WAIT to SPIN when the result arrives, SPIN
     * to REVEAL once every strip has stopped, then back to IDLE through Sell or Keep, or straight
     * to WAIT through Again.
     */
    @Environment(EnvType.CLIENT)
    private enum Phase { IDLE, WAIT, SPIN, REVEAL }

    /**
     * One reel per opened case; cards holds indexes into the selected case's drops list, and only
     * the entry at WIN_INDEX matches the server's result.
     */
    @Environment(EnvType.CLIENT)
    private static final class Strip {
        final int[] cards = new int[STRIP_LEN];
        /**
         * Index of the server-chosen drop in the case's drop list; the reveal also uses it to read
         * the drop's base stack count for the multiplier badge.
         */
        int drop;
        /**
         * The actual stack the server awarded, which may differ from the drop table's stack (for
         * example a larger count); when it is empty, card and renderReveal fall back to the drop's
         * own stack.
         */
        class_1799 prize = class_1799.field_8037;
        boolean enchanted;
        /**
         * Where inside the winning card the marker ends up, as a fraction of card size; onResult
         * picks it in 0.18..0.82 so the reel never stops on a card edge or in a gap.
         */
        float frac;
        float delay;
        /**
         * Card currently under the marker; starting at -1 makes the first crossing silent, so the
         * tick sound only plays on real card changes.
         */
        int lastCard = -1;
    }

    /**
     * How many cases one request opens; the chips offer 1 to 5, openDetail forces 1 for free
     * cases, and the paid cost is price × count.
     */
    private int count = 1;
    private Phase phase = Phase.IDLE;
    /**
     * Screen time when the current phase began; it drives the WAIT timeout, the spin progress and
     * the reveal animation, and is reset on every phase change.
     */
    private float phaseStart;
    /**
     * Set in onResult, so toggling fast mode changes the duration of the next opening only.
     */
    private float spinDuration;
    private final List<Strip> strips = new ArrayList<>();
    /**
     * Set once the Sell button is pressed and reset by each new result, which disables the button
     * so the same uids are not sent twice.
     */
    private boolean sold;
    /**
     * Identifiers of the items from the last result; Sell sends a copy of this list with
     * VAULT_SELL.
     */
    private List<Long> resultUids = new ArrayList<>();
    /**
     * Colour shared by every enchantment accent in this tab: the notice, the reel frame and the
     * reveal card border.
     */
    private static final int ENCH = 0xffb26bff;
    /**
     * Purely cosmetic randomness: filler cards, the stop offset and tick pitch; the drops
     * themselves come from the result payload.
     */
    private final Random random = new Random();

    /**
     * The screen passed to the superclass supplies the clock (screen.time()) and the notices used
     * throughout this tab.
     */
    public CasesTab(MineDropScreen screen) {
        super(screen);
    }

    /** True while an opening is waiting for the server or spinning. */
    @Override
    public boolean busy() {
        // Used to lock the back button, Backspace and the count chips so the player cannot leave
        // or change the count mid-opening.
        return phase == Phase.SPIN || phase == Phase.WAIT;
    }

    /** Re-entering the tab replays the grid's stagger. */
    @Override
    public void onShow() {
        // Both timestamps restart, so whichever view is showing replays its entrance animation.
        gridShownAt = screen.time();
        detailShownAt = screen.time();
    }

    /**
     * Unknown ids are ignored. Opening a case always drops back to IDLE, so any spin or reveal
     * still on the stage is replaced by the idle hero; the existing strips stay in memory until
     * the next result. A paid case keeps the previous count.
     */
    public void openDetail(String id) {
        CaseDef def = ClientData.caseById.get(id);
        if (def == null) return;
        selected = def;
        phase = Phase.IDLE;
        contentTarget = 0;
        contentScroll = 0;
        detailShownAt = screen.time(); // the zoom-in and contents stagger replay on every open
        // Free cases always open one at a time, so count is reset here and the count chips are
        // disabled for them in renderControls.
        if (def.free()) count = 1;
    }

    /**
     * phase is not touched here; callers only close while not busy, so phase is IDLE or REVEAL at
     * this point.
     */
    private void closeDetail() {
        selected = null;
        gridShownAt = screen.time(); // the grid deals its cards back in
    }

    /**
     * Backspace leaves the detail view only when not busy. Space is consumed in the detail view in
     * every phase but only requests an opening from IDLE or REVEAL, so holding it during WAIT or
     * SPIN does nothing.
     */
    @Override
    public boolean keyPressed(int key) {
        if (selected != null && key == GLFW.GLFW_KEY_BACKSPACE && !busy()) {
            closeDetail();
            return true;
        }
        if (selected != null && key == GLFW.GLFW_KEY_SPACE) {
            if (phase == Phase.IDLE || phase == Phase.REVEAL) requestOpen();
            return true;
        }
        return false;
    }

    /**
     * Four seconds without an answer returns WAIT to IDLE; onResult does not check the phase, so a
     * late answer still starts the spin.
     */
    @Override
    public void tick() {
        // If the server never answers, don't lock the button forever.
        if (phase == Phase.WAIT && screen.time() - phaseStart > 4f) phase = Phase.IDLE;
    }

    /**
     * A free case on cooldown is rejected silently. A paid case needs balance ≥ price × count;
     * otherwise a notice shows the shortfall. Example: price 1200, count 3, balance 2000 gives a
     * cost of 3600 and a notice of 1600 missing. The phase is not checked here, so callers gate it
     * through the key handler and button enabled flags.
     */
    public void requestOpen() {
        if (selected == null) return;
        CaseDef c = selected;
        if (c.free()) {
            if (System.currentTimeMillis() < ClientData.freeReadyAt) return;
        } else if (ClientData.balance < c.price() * count) {
            screen.notice(class_2561.method_43469("minedrop.notice.no_money",
                    Money.format(c.price() * count - ClientData.balance)), true);
            return;
        }
        // WAIT is set before sending so the button locks at once; tick clears it if no result
        // comes back.
        phase = Phase.WAIT;
        phaseStart = screen.time();
        ClientPlayNetworking.send(new Payloads.OpenCase(c.id(), c.free() ? 1 : count));
    }

    /**
     * Called with the server's result. The case is looked up again and selected, even if the
     * player had navigated elsewhere, so the spin always shows in that case's detail view. drops,
     * stacks and enchanted are read in parallel by index, so stacks and enchanted must have at
     * least as many entries as drops.
     */
    public void onResult(Payloads.CaseResult p) {
        CaseDef def = ClientData.caseById.get(p.caseId());
        if (def == null) return;
        selected = def;
        strips.clear();
        for (int i = 0; i < p.drops().size(); i++) {
            Strip s = new Strip();
            // Filler cards are rolled with the case's own weights so the passing reel looks like
            // the real odds.
            for (int j = 0; j < STRIP_LEN; j++) s.cards[j] = rollClient(def);
            s.drop = p.drops().get(i);
            s.prize = p.stacks().get(i);
            s.enchanted = p.enchanted().get(i);
            // The real drop replaces whatever was rolled at the stop position.
            s.cards[WIN_INDEX] = s.drop;
            s.frac = 0.18f + random.nextFloat() * 0.64f;
            // With several strips each starts 0.18 s after the previous one; for 3 strips the
            // delays are 0, 0.18 and 0.36 s, and the SPIN-to-REVEAL check in renderStage adds the
            // same stagger.
            s.delay = p.drops().size() > 1 ? i * 0.18f : 0f;
            strips.add(s);
        }
        resultUids = new ArrayList<>(p.uids());
        sold = false;
        // Spin length is fixed here per opening; the fast chip toggles ClientData.fast, so a
        // change applies from the next result on.
        spinDuration = ClientData.fast ? 1.4f : 5.8f;
        phase = Phase.SPIN;
        phaseStart = screen.time();
        Sfx.open();
        // One enchant sound and notice per result, however many of its strips are enchanted.
        if (p.enchanted().contains(true)) {
            Sfx.enchant();
            screen.notice(class_2561.method_43471("minedrop.notice.enchanted_case"), ENCH);
        }
    }

    /**
     * Weighted pick: r is uniform in 0..totalWeight, and each drop's weight is subtracted until r
     * goes negative. Example with weights 70, 25, 5 and r = 80: 80 − 70 = 10, then 10 − 25 = −15,
     * so index 1. If the weights run out before r goes negative, index 0 is returned.
     */
    private int rollClient(CaseDef def) {
        long total = def.totalWeight();
        long r = (long) (random.nextDouble() * total);
        for (int i = 0; i < def.drops().size(); i++) {
            r -= def.drops().get(i).weight();
            if (r < 0) return i;
        }
        return 0;
    }

    // ------------------------------------------------------------------ grid

    /** The block texture drawn behind each case, by case id. */
    private static final Map<String, String> BLOCKS = Map.ofEntries(
            Map.entry("free", "oak_planks"),
            Map.entry("crumbs", "dirt"),
            Map.entry("penny", "cobblestone"),
            Map.entry("seeds", "farmland"),
            Map.entry("beach", "sand"),
            Map.entry("snack", "pumpkin_side"),
            Map.entry("mobs", "mossy_cobblestone"),
            Map.entry("scrap", "raw_iron_block"),
            Map.entry("poor", "coarse_dirt"),
            Map.entry("garden", "moss_block"),
            Map.entry("starter", "stone"),
            Map.entry("lumber", "oak_log"),
            Map.entry("digger", "gravel"),
            Map.entry("party", "pink_wool"),
            Map.entry("decor", "bookshelf"),
            Map.entry("autofarm", "composter_side"),
            Map.entry("kitchen", "bricks"),
            Map.entry("builder", "stone_bricks"),
            Map.entry("hunter", "spruce_planks"),
            Map.entry("fisher", "barrel_side"),
            Map.entry("alchemist", "nether_wart_block"),
            Map.entry("farmer", "hay_block_side"),
            Map.entry("engineer", "redstone_block"),
            Map.entry("smith", "iron_block"),
            Map.entry("ancient", "deepslate_tiles"),
            Map.entry("ocean", "prismarine_bricks"),
            Map.entry("magic", "amethyst_block"),
            Map.entry("treasure", "gold_block"),
            Map.entry("miner", "deepslate_diamond_ore"),
            Map.entry("warrior", "polished_blackstone_bricks"),
            Map.entry("trials", "tuff_bricks"),
            Map.entry("bastion", "gilded_blackstone"),
            Map.entry("end", "end_stone_bricks"),
            Map.entry("armor", "iron_block"),
            Map.entry("nether", "netherrack"),
            Map.entry("sky", "blue_ice"),
            Map.entry("diamond", "diamond_block"),
            Map.entry("netherite", "netherite_block"),
            Map.entry("dragon", "obsidian"),
            Map.entry("legend", "raw_gold_block"),
            Map.entry("king", "emerald_block"));

    /**
     * Ids missing from BLOCKS get stone; used for both grid cards and the free banner.
     */
    static String blockOf(CaseDef c) {
        return BLOCKS.getOrDefault(c.id(), "stone");
    }

    /**
     * A case's background: its block texture tiled over the area. The "sky" case draws an animated
     * sky instead, clipped to the area.
     */
    private void backdrop(Ui ui, CaseDef c, float x, float y, float w, float h, float tile, int top, int bottom) {
        // The sky case is the only one with an animated backdrop; it is clipped because Draw.sky
        // is given the area but the stage and card rely on the clip to contain it. The tile size
        // and colours apply only to the block path.
        if (c.id().equals("sky")) {
            ui.clip(x, y, x + w, y + h);
            Draw.sky(ui.g, x, y, w, h, ui.time);
            ui.unclip();
        } else {
            Draw.blocks(ui.g, blockOf(c), x, y, w, h, tile, top, bottom);
        }
    }

    /**
     * Null is the "all" chip; any category not listed here falls back to the default item. A new
     * stack is created on every call, once per chip per frame.
     */
    private static class_1799 categoryIcon(String cat) {
        if (cat == null) return new class_1799(class_1802.field_8466);
        return new class_1799(switch (cat) {
            case "useful" -> class_1802.field_8465;
            case "hunt" -> class_1802.field_8102;
            case "farm" -> class_1802.field_8861;
            case "build" -> class_1802.field_20390;
            case "ores" -> class_1802.field_8787;
            case "fun" -> class_1802.field_17534;
            case "adventure" -> class_1802.field_8204;
            case "legend" -> class_1802.field_8137;
            default -> class_1802.field_8106;
        });
    }

    /**
     * Decorative sparkle: a tiny plus at a point. Integer centre + size keeps it crisp.
     */
    private static void spark(class_332 g, float x, float y, int s, int c) {
        // s is the arm length: 1 gives a 3-pixel plus, 0 a single pixel. The two rects overlap at
        // the centre pixel.
        float px = Math.round(x), py = Math.round(y);
        Draw.rect(g, px - s, py, px + s + 1, py + 1, c);
        Draw.rect(g, px, py - s, px + 1, py + s + 1, c);
    }

    /**
     * The y scale of 0.28 flattens the radial glow into an ellipse under the item; push/pop keeps
     * that scale from reaching later draws. Peak alpha is 150 × alpha.
     */
    private static void itemShadow(class_332 g, float cx, float y, float w, float alpha) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx, y, 0);
        g.method_51448().method_22905(1f, 0.28f, 1f);
        Draw.radial(g, 0, 0, w / 2, Draw.withAlpha(0, (int) (150 * alpha)), 0);
        g.method_51448().method_22909();
    }

    @Override
    public void render(Ui ui, float x, float y, float w, float h) {
        // Nothing can be looked up until the catalog arrives, so only a loading label is drawn.
        if (!ClientData.catalogReceived) {
            Draw.center(ui.g, class_2561.method_43471("minedrop.ui.loading"), x + w / 2, y + h / 2 - 4,
                    0xFF9097A3, 1f, true);
            return;
        }
        // If a catalog update removed the selected case, the view falls back to the grid instead
        // of drawing a stale case.
        if (selected != null && !ClientData.caseById.containsKey(selected.id())) selected = null;
        if (selected == null) {
            renderGrid(ui, x, y, w, h);
        } else {
            renderDetail(ui, x, y, w, h);
        }
    }

    // ---- price tiers -----------------------------------------------------

    /**
     * Cases are grouped into tiers by price, each under its own header; the free case sits above
     * everything on its own banner. These are the upper price bounds of the paid tiers.
     */
    private static final long[] TIER_LIMITS = {500, 1_200, 6_000, 20_000, 150_000};
    /**
     * Seven tiers: index 0 is free, indexes 1 to 5 match the five TIER_LIMITS bounds, and index 6
     * catches every price from 150000 up. TIER_COLORS and TIER_ICONS are indexed the same way, so
     * all three arrays must keep TIER_LIMITS.length + 2 entries.
     */
    private static final String[] TIER_KEYS = {
            "minedrop.tier.free", "minedrop.tier.penny", "minedrop.tier.budget", "minedrop.tier.normal",
            "minedrop.tier.rare", "minedrop.tier.elite", "minedrop.tier.legend"};
    /** Header colour per tier. */
    private static final int[] TIER_COLORS = {
            -12132226, 0xFFC9A66B, Rarity.CONSUMER.color, Rarity.MILSPEC.color,
            Rarity.RESTRICTED.color, Rarity.COVERT.color, Rarity.GOLD.color};
    /** A per-tier item drawn in its header. */
    private static final class_1792[] TIER_ICONS = {
            class_1802.field_8106, class_1802.field_8397, class_1802.field_8620, class_1802.field_8695,
            class_1802.field_8477, class_1802.field_8687, class_1802.field_8137};

    /**
     * A free case is tier 0 whatever its price. Otherwise the first limit strictly above the price
     * wins: price 500 is not below 500 but is below 1200, so tier 2; price 200000 passes every
     * limit and lands in the last tier.
     */
    static int tierOf(CaseDef c) {
        if (c.free()) return 0;
        for (int i = 0; i < TIER_LIMITS.length; i++)
            if (c.price() < TIER_LIMITS[i]) return i + 1;
        return TIER_KEYS.length - 1;
    }

    /** Entrance progress of a card: staggered by index, with the delay capped after 18 cards. */
    private float appear(Ui ui, float shownAt, int index) {
        // Each index waits 0.028 s more, capped at 18, so the longest wait is 0.504 s and long
        // lists do not keep the player waiting. The entrance lasts 0.38 s; for index 5 shown 0.2 s
        // ago the eased input is (0.2 − 0.14) / 0.38 ≈ 0.16. Callers skip drawing while the result
        // is ≤ 0.
        float delay = Math.min(index, 18) * 0.028f;
        return easeOutBack((ui.time - shownAt - delay) / 0.38f);
    }

    /**
     * Draws the title, the category chip row and the scrolling tier sections; card clicks open the
     * detail view through openDetail.
     */
    private void renderGrid(Ui ui, float x, float y, float w, float h) {
        class_332 g = ui.g;
        Widgets.heading(ui, class_2561.method_43471("minedrop.ui.cases_title"), x, y + 4);

        // ---- category chips, in a single scrollable row ----------------------
        float titleEnd = x + 12 + Draw.width(class_2561.method_43471("minedrop.ui.cases_title")) + 14;
        // The chip row takes whatever width is left right of the title.
        float rowX = titleEnd, rowW = x + w - titleEnd;
        List<String> cats = new ArrayList<>();
        // A leading null entry is the "all" chip, so the row always starts with it.
        cats.add(null);
        cats.addAll(Cases.CATEGORIES);
        float chipH = 17f;
        float rowContent = 0;
        // Each chip is drawn label + 12 + chipH − 3 wide followed by a 3-pixel gap, which sums to
        // exactly this per-chip amount, so the estimate matches the drawn row.
        for (String cat : cats)
            rowContent += Draw.width(class_2561.method_43471(cat == null ? "minedrop.cat.all" : "minedrop.cat." + cat)) + 12 + chipH;
        float maxRow = Math.max(0, rowContent - rowW);
        catRowScroll = clamp(catRowScroll, 0, maxRow);
        // The wheel handler is registered only when the chips overflow, moving 30 pixels per notch
        // within the clamp.
        if (maxRow > 0) ui.onScroll(rowX, y - 2, rowW, chipH + 4,
                a -> catRowScroll = clamp(catRowScroll - (float) a * 30f, 0, maxRow));
        ui.clip(rowX, y - 2, rowX + rowW, y + chipH + 2);
        float chx = rowX - catRowScroll;
        for (String cat : cats) {
            class_2561 l = class_2561.method_43471(cat == null ? "minedrop.cat.all" : "minedrop.cat." + cat);
            float cw = Draw.width(l) + 12 + chipH - 3;
            // The widget id is "cat" plus the category, so the null chip's id is "catnull".
            Widgets.chip(ui, "cat" + cat, chx, y, cw, chipH, l, categoryIcon(cat), Objects.equals(category, cat), true,
                    () -> {
                        if (!Objects.equals(category, cat)) gridShownAt = ui.time; // the deal replays on switch
                        category = cat;
                        // A new category starts at the top of the list, since the old offset may
                        // exceed the shorter content.
                        scrollTarget = 0;
                    });
            chx += cw + 3;
        }
        ui.unclip();
        if (maxRow > 0) { // edge hints that there are more chips off-screen
            if (catRowScroll < maxRow)
                Draw.gradH(g, x + w - 24, y - 2, x + w, y + chipH + 2, 0x00121317, 0xF0121317);
            if (catRowScroll > 0)
                Draw.gradH(g, rowX, y - 2, rowX + 24, y + chipH + 2, 0xF0121317, 0x00121317);
        }

        float gy = y + chipH + 5, gh = h - chipH - 5;
        float gap = 7f;

        // ---- price tiers --------------------------------------------------
        float headerH = 21f;
        // At least 3 columns; more when each can be about 100 pixels wide. Example: w = 430 gives
        // 437 / 107 = 4 columns, card width floor((430 − 21 − 6) / 4) = 100 and height floor(112)
        // = 112. The 6 pixels are left for the scrollbar.
        int cols = Math.max(3, (int) ((w + gap) / (100 + gap)));
        float cw = (float) Math.floor((w - gap * (cols - 1) - 6) / cols);
        float chh = (float) Math.floor(cw * 1.12f);

        // One bucket per tier, filled after the category filter, so empty tiers drop out entirely
        // below.
        List<List<CaseDef>> tiers = new ArrayList<>();
        for (int i = 0; i < TIER_KEYS.length; i++) tiers.add(new ArrayList<>());
        for (CaseDef c : ClientData.cases) {
            if (category != null && !category.equals(c.category())) continue;
            tiers.get(tierOf(c)).add(c);
        }
        float bannerH = 50f;
        float content = 0;
        // Total height for the scroll clamp: the free tier counts one banner per case, paid tiers
        // count ceil(n / cols) rows. Example: 5 cases in 4 columns take 2 rows. This must match
        // the yy advances in the drawing loop or the scrollbar and clamp drift.
        for (int ti = 0; ti < tiers.size(); ti++) {
            List<CaseDef> t = tiers.get(ti);
            if (t.isEmpty()) continue;
            content += headerH + (ti == 0 ? t.size() * (bannerH + gap)
                    : ((t.size() + cols - 1) / cols) * (chh + gap)) + 4;
        }
        // The clamp runs before easing, and the wheel handler only adjusts the target, so an
        // over-scroll is corrected on the next frame.
        scrollTarget = clamp(scrollTarget, 0, Math.max(0, content - gh));
        scroll = approach(scroll, scrollTarget, ui.dt);
        ui.onScroll(x, gy, w, gh, a -> scrollTarget -= (float) a * 40);
        ui.clip(x - 2, gy, x + w, gy + gh);
        // Rounding the scroll keeps cards on whole pixels while it eases.
        float yy = gy - Math.round(scroll);
        int index = 0; // keeps climbing across tiers, so sections deal in as one sequence
        for (int ti = 0; ti < tiers.size(); ti++) {
            List<CaseDef> t = tiers.get(ti);
            if (t.isEmpty()) continue;
            // Headers and cards outside the clipped area are skipped, but yy and index still
            // advance so positions and stagger stay consistent.
            if (yy + headerH > gy && yy < gy + gh) tierHeader(ui, ti, t.size(), x, yy, w, index);
            yy += headerH;
            if (ti == 0) {
                for (CaseDef c : t) {
                    if (yy < gy + gh && yy + bannerH > gy)
                        freeBanner(ui, c, x, yy, w - 6, bannerH, appear(ui, gridShownAt, index));
                    yy += bannerH + gap;
                    index++;
                }
                yy += 4;
            } else {
                for (int i = 0; i < t.size(); i++) {
                    float cx = x + (i % cols) * (cw + gap);
                    float cy = yy + (i / cols) * (chh + gap);
                    // A card is drawn only if it overlaps the visible band, yet its index still
                    // counts so the stagger does not shift while scrolling.
                    if (cy < gy + gh && cy + chh > gy) caseCard(ui, t.get(i), index, cx, cy, cw, chh, appear(ui, gridShownAt, index));
                    index++;
                }
                yy += ((t.size() + cols - 1) / cols) * (chh + gap) + 4;
            }
        }
        ui.unclip();
        // The scrollbar gets the same content height used for clamping.
        Widgets.scrollbar(ui, x + w - 3, gy, gh, scroll, content);
    }

    /**
     * A tier's header: its icon, name and case count, then a fading dotted rule across the row.
     */
    private void tierHeader(Ui ui, int ti, int n, float x, float y, float w, int index) {
        class_332 g = ui.g;
        // The header fades linearly over 0.3 s with the same per-index delay as appear, keyed to
        // the index of its first card.
        float a = clamp((ui.time - gridShownAt - Math.min(index, 18) * 0.028f) / 0.3f, 0, 1);
        if (a <= 0) return;
        int col = TIER_COLORS[ti];
        // It slides in from 12 pixels to the left as it fades.
        float ox = (1 - easeOutQuart(a)) * -12;
        Draw.item(g, new class_1799(TIER_ICONS[ti]), x + ox, y + 3, 14);
        g.method_51448().method_22903();
        // The lift sits inside a push/pop, so the dotted rule drawn after the pop is back at the
        // normal depth.
        Draw.lift(g, 200);
        class_2561 name = class_2561.method_43471(TIER_KEYS[ti]).method_27692(class_124.field_1067);
        Draw.text(g, name, x + 18 + ox, y + 6, Draw.alpha(Draw.lerp(col, 0xffffffff, 0.35f), a), 1f, true);
        float tx = x + 18 + ox + Draw.width(name) + 6;
        String cnt = "(" + n + ")";
        Draw.text(g, class_2561.method_43470(cnt), tx, y + 6, Draw.alpha(0xFF5E6470, a), 1f, true);
        tx += Draw.width(cnt) + 8;
        g.method_51448().method_22909();
        // One 2-pixel dot every 4 pixels to the row end; alpha falls linearly from 170 toward 0
        // along the row, and max(1, dots) guards against division by zero when no dot fits.
        int dots = (int) ((x + w - 6 - tx) / 4);
        for (int i = 0; i < dots; i++) {
            float fade = 1f - (float) i / Math.max(1, dots);
            Draw.rect(g, Math.round(tx + i * 4), Math.round(y + 10), Math.round(tx + i * 4) + 2, Math.round(y + 12), Draw.withAlpha(col, (int) (170 * fade * a)));
        }
    }

    /**
     * The free case as a full-width banner: its block backdrop, a floating icon, name and cadence,
     * and an open button or the remaining cooldown.
     */
    private void freeBanner(Ui ui, CaseDef c, float x, float y, float w, float h, float appear) {
        // The whole banner slides up 14 pixels as appear goes from 0 to 1.
        if (appear <= 0) return;
        class_332 g = ui.g;
        boolean hover = ui.over(x, y, w, h);
        float f = ui.anim("free" + c.id(), hover, 12f);
        // Milliseconds until the free case is available; zero or less means ready.
        long left = ClientData.freeReadyAt - System.currentTimeMillis();
        boolean ready = left <= 0;
        int col = c.color();

        g.method_51448().method_22903();
        g.method_51448().method_46416(0, (1 - appear) * 14, 0);
        float ix = Math.round(x), iy = Math.round(y), iw = Math.round(w), ih = Math.round(h);
        // Hover raises the grey tint from 0x70 toward 0x90 in each channel.
        int bright = (int) (0x70 + 0x20 * f);
        int tint = 0xff000000 | (bright << 16) | (bright << 8) | bright;
        Draw.blocks(g, blockOf(c), ix + 1, iy + 1, iw - 2, ih - 2, 24, tint, Draw.shade(tint, -.5f));
        Draw.gradH(g, ix + 1, iy + 1, ix + iw * 0.6f, iy + ih - 1, 0x90000000, 0x10000000);
        Draw.bevel(g, ix, iy, iw, ih, 0, 0x55FFFFFF, 0x66000000, true);
        // While ready the frame pulses in alpha between 0x5A and 0xE6.
        float p = ready ? 0.5f + 0.5f * (float) Math.sin(ui.time * 4) : 0;
        if (ready) Draw.frame(g, ix + 1, iy + 1, iw - 2, ih - 2, Draw.withAlpha(col, (int) (0x5A + 0x8C * p)));
        if (hover) Draw.frame(g, ix, iy, iw, ih, 0xffffffff);

        // left: floating icon on a ground shadow + name + cadence
        float icon = h - 16;
        // The shadow shrinks slightly as the icon bobs up, reading as height above the ground.
        float bob = (float) Math.sin(ui.time * 2) * 1.5f;
        float icx = x + 14 + icon / 2, icy = y + h / 2 - 1 + bob;
        itemShadow(g, icx, y + h - 7, icon * (0.8f - bob * 0.03f), 1f);
        g.method_51448().method_22903();
        g.method_51448().method_46416(icx, icy, 0);
        Draw.item(g, c.icon(), -icon / 2, -icon / 2, icon);
        g.method_51448().method_22909();
        if (ready) for (int i = 0; i < 4; i++) { // a few sparks drifting off the icon
            // Each of the four sparks rises and fades on a one-second-ish cycle, offset by a
            // quarter so they do not move together.
            float ph = (ui.time * 0.8f + i * 0.25f) % 1f;
            float sx = icx + (float) Math.cos(i * 1.9f + ui.time) * icon * 0.55f;
            float sy = icy - icon * 0.2f - ph * icon * 0.6f;
            g.method_51448().method_22903();
            Draw.lift(g, 210);
            spark(g, sx, sy, 1, Draw.withAlpha(0xFFB6FFCB, (int) (255 * (1 - ph))));
            g.method_51448().method_22909();
        }

        g.method_51448().method_22903();
        Draw.lift(g, 200);
        // Text starts right of the icon, which is 14 pixels in plus its width.
        float tx = x + 26 + icon;
        class_2561 cta = ready ? class_2561.method_43471("minedrop.ui.open_free").method_27692(class_124.field_1067)
                : class_2561.method_43470(timer(left));
        // Fit everything before drawing anything, so the title, cadence and button never collide.
        cta = Draw.fit(cta, (int) (w * 0.45f));
        // The button is sized from the already fitted label, so it never exceeds 45% of the banner
        // plus padding.
        float bw = Draw.width(cta) + 24, bh = 20;
        float bx = x + w - bw - 12, by = y + (h - bh) / 2;
        // Title and cadence share whatever space remains between the text start and the button.
        int textW = (int) (bx - tx - 8);
        Draw.text(g, Draw.fit(class_2561.method_43471(c.nameKey()).method_27692(class_124.field_1067), textW),
                tx, y + h / 2 - 10, 0xFFF2F3F5, 1f, true);
        // The cooldown is shown in whole minutes by integer division; 3600000 ms gives 60.
        Draw.text(g, Draw.fit(class_2561.method_43469("minedrop.ui.free_every", ClientData.freeCooldownMs / 60000), textW),
                tx, y + h / 2 + 3, 0xFFC8CCD4, 1f, true);

        // Only a ready button gets the raised plate; a cooling one is drawn as an inset slot with
        // the timer.
        if (ready) Widgets.plate(ui, bx, by, bw, bh, 0xFF5BE38B, 0xFF1E9A4C, false);
        else Draw.slot(g, bx, by, bw, bh, 0xE0141519);
        Draw.center(g, cta, bx + bw / 2, by + 6.5f, ready ? 0xFF06210F : 0xFF9097A3, 1f, !ready);
        // Two pops: the first closes the lift at the text block, the second the slide-in translate
        // opened at the top.
        g.method_51448().method_22909();
        g.method_51448().method_22909();

        // Only button 0 opens the case; other buttons are ignored.
        ui.hit(x, y, w, h, (b, sh) -> {
            if (b == 0) {
                Sfx.click();
                openDetail(c.id());
            }
        });
    }

    /**
     * A grid card: the case's block backdrop with its icon bobbing over it, then its name and price.
     */
    private void caseCard(Ui ui, CaseDef c, int index, float x, float y, float w, float h, float appear) {
        // Cards skip drawing entirely until their stagger turn.
        if (appear <= 0) return;
        class_332 g = ui.g;
        boolean hover = ui.over(x, y, w, h);
        float f = ui.anim("case" + c.id(), hover, 12f);
        // Hover sound, at most once every 0.6s per case.
        if (hover && ui.since("hov" + c.id()) > 0.6f && f < 0.2f) {
            ui.pulse("hov" + c.id());
            Sfx.hover();
        }
        int col = c.color();
        g.method_51448().method_22903();
        // rise in slightly scaled down while its turn comes up, then settle
        float sc = 0.86f + 0.14f * appear;
        // Translate to the card centre, scale, then translate back, so the card grows about its
        // centre; hover also lifts it 2 pixels.
        g.method_51448().method_46416(x + w / 2, y + h / 2 + (1 - appear) * 12 - 2 * f, 0);
        g.method_51448().method_22905(sc, sc, 1f);
        g.method_51448().method_46416(-(x + w / 2), -(y + h / 2), 0);
        float ix = Math.round(x), iy = Math.round(y), iw = Math.round(w), ih = Math.round(h);

        int bright = (int) (0x5A + 0x2A * f);
        // The backdrop's top colour is a grey that brightens on hover, mixed 18% toward the case
        // colour.
        int top = Draw.lerp(0xff000000 | (bright << 16) | (bright << 8) | bright, col, 0.18f);
        backdrop(ui, c, ix + 1, iy + 1, iw - 2, ih - 2, 24, top, 0xFF1C1C20);
        Draw.gradV(g, ix + 1, iy + ih * 0.52f, ix + iw - 1, iy + ih - 1, 0x00000000, 0xC8000000);
        Draw.bevel(g, ix, iy, iw, ih, 0, 0x50FFFFFF, 0x70000000, true);
        float icon = Math.round(w * 0.44f);

        // Shadow on the ground, then the icon bobbing above it.
        float bob = (float) Math.sin(ui.time * 1.6f + index) * 1.1f;
        // The bob phase is offset by the card index so neighbouring cards do not bob in step.
        float icx = x + w / 2, icy = y + h * 0.40f + bob;
        itemShadow(g, icx, y + h * 0.40f + w * 0.25f, icon * (0.75f - bob * 0.02f), 0.8f);
        g.method_51448().method_22903();
        g.method_51448().method_46416(icx, icy, 0);
        Draw.item(g, c.icon(), -icon / 2, -icon / 2, icon);
        g.method_51448().method_22909();

        // Sparkles around the icon on hover.
        if (f > 0.05f) {
            // Sparks appear only once the hover animation has begun, and their alpha scales with
            // it.
            g.method_51448().method_22903();
            Draw.lift(g, 210);
            for (int i = 0; i < 6; i++) {
                float ph = (ui.time * 0.9f + i / 6f) % 1f;
                double ang = i * 1.047 + ui.time * 0.7;
                float sx = icx + (float) Math.cos(ang) * icon * (0.45f + 0.25f * ph);
                float sy = icy + (float) Math.sin(ang) * icon * 0.35f - ph * 10;
                spark(g, sx, sy, ph < 0.5f ? 1 : 0, Draw.withAlpha(Draw.lerp(col, 0xffffffff, 0.5f), (int) (230 * (1 - ph) * f)));
            }
            g.method_51448().method_22909();
        }

        // name fitted so a long translation never runs past the card
        g.method_51448().method_22903();
        // The name is fitted to the card width minus 10 pixels before centring.
        Draw.lift(g, 200);
        class_2561 name = Draw.fit(class_2561.method_43471(c.nameKey()).method_27692(class_124.field_1067), (int) w - 10);
        Draw.center(g, name, x + w / 2, y + h * 0.71f, 0xFFF2F3F5, 1f, true);

        // price / live cadence
        if (c.free()) {
            // A free case on cooldown shows a live countdown in place of the price pill; once
            // ready it shows the free pill.
            long left = ClientData.freeReadyAt - System.currentTimeMillis();
            if (left > 0) {
                class_2561 t = class_2561.method_43470(timer(left));
                float tw = Draw.width(t) + 12;
                Draw.slot(g, x + w / 2 - tw / 2, y + h - 21, tw, 14, 0xE0141519);
                Draw.center(g, t, x + w / 2, y + h - 17.5f, 0xFF9097A3, 1f, true);
            } else {
                Widgets.pricePill(ui, x + w / 2, y + h - 21, 0, true);
            }
        } else {
            Widgets.pricePill(ui, x + w / 2, y + h - 21, c.price(), false);
        }
        if (hover) Draw.frame(g, ix, iy, iw, ih, 0xffffffff);
        // Two pops: the lift for labels, then the scale transform from the top of the card.
        g.method_51448().method_22909();
        g.method_51448().method_22909();

        ui.hit(x, y, w, h, (b, sh) -> {
            if (b == 0) {
                Sfx.click();
                openDetail(c.id());
            }
        });
    }

    /**
     * m:ss from remaining ms, rounded up to the whole second.
     */
    static String timer(long ms) {
        // Milliseconds round up to whole seconds, so the timer only reads 0:00 at zero or less.
        // Examples: 61001 ms gives 62 s, "1:02"; 60000 ms gives "1:00".
        long s = (ms + 999) / 1000;
        return String.format("%d:%02d", s / 60, s % 60);
    }

    // ----------------------------------------------------------------- detail

    /**
     * Detail view: header, the stage with the idle hero or the opening reel, the controls, then the
     * case's drop table.
     */
    private void renderDetail(Ui ui, float x, float y, float w, float h) {
        // Lays out the header, stage, controls and drop table top to bottom, each starting below
        // the previous one.
        class_332 g = ui.g;
        CaseDef c = selected;
        float now = screen.time();
        // The back button is disabled while waiting or spinning, matching the Backspace rule in
        // keyPressed.
        boolean canLeave = !busy();

        // header: back button, title, then case info in whatever width is left
        Widgets.button(ui, "back", x, y, 60, 16, class_2561.method_43471("minedrop.ui.back"),
                Widgets.Style.GHOST, canLeave, this::closeDetail);
        class_2561 title = class_2561.method_43471(c.nameKey()).method_27692(class_124.field_1067);
        title = Draw.fit(title, (int) (w - 80));
        Draw.text(g, title, x + 68, y + 4, 0xFFF2F3F5, 1f, true);
        // The "sets" case uses its own info text; the arguments are the drop count, the return
        // rate and the enchant chance, the last two as rounded percentages.
        class_2561 info = class_2561.method_43469(c.id().equals("sets") ? "minedrop.ui.set_case_info" : "minedrop.ui.case_info",
                c.drops().size(), Math.round(ClientData.caseRtp * 100.0), Math.round(c.enchantChance() * 100.0));
        // Only paid cases append the payback chance.
        if (!c.free()) info = info.method_27661().method_10852(class_2561.method_43469("minedrop.ui.case_payback",
                percent(c.paybackChance())));
        float infoX = x + 76 + Draw.width(title);
        // Info is drawn only if more than 30 pixels remain after the title, and is fitted to that
        // space.
        if (x + w - infoX > 30) Draw.text(g, Draw.fit(info, (int) (x + w - infoX)), infoX, y + 4, 0xFF5E6470);

        // stage
        float stageY = y + 22;
        // The stage takes 44% of the height, kept between 110 and 190 pixels; for h = 300 it is
        // 132.
        float stageH = clamp(h * 0.44f, 110f, 190f);
        renderStage(ui, c, x, stageY, w, stageH, now);

        // controls
        float ctrlY = stageY + stageH + 6;
        renderControls(ui, c, x, ctrlY, w);

        // contents
        float listY = ctrlY + 32;
        // The drop table starts 32 pixels below the controls, room for the 24-pixel buttons and
        // the progress bar beneath them.
        renderContents(ui, c, x, listY, w, y + h - listY);
    }

    // ------------------------------------------------------------------ stage

    private void renderStage(Ui ui, CaseDef c, float x, float y, float w, float h, float now) {
        // In IDLE and WAIT this draws the case hero and returns early; in SPIN and REVEAL it draws
        // the reels, promotes SPIN to REVEAL and overlays the reveal.
        class_332 g = ui.g;
        int col = c.color();
        float ix = Math.round(x), iy = Math.round(y), iw = Math.round(w), ih = Math.round(h);
        backdrop(ui, c, ix + 1, iy + 1, iw - 2, ih - 2, 32, Draw.lerp(0xFF3A3A3E, col, 0.12f), 0xFF18181C);

        // a faint vignette to sink the reel
        Draw.gradV(g, ix + 1, iy + 1, ix + iw - 1, iy + ih - 1,
                c.id().equals("sky") ? 0x06000000 : 0x30000000,
                c.id().equals("sky") ? 0x28000000 : 0xA0000000);
        Draw.slot(g, ix, iy, iw, ih, 0);

        if (phase == Phase.IDLE || phase == Phase.WAIT) {
            // Idle hero: the case icon over slowly turning rays and a glow.
            float cx = x + w / 2, cy = y + h * 0.46f;
            // The hero icon is half the stage height.
            float icon = h * 0.50f;
            float spin = phase == Phase.WAIT ? 120f : 12f;
            Draw.rays(g, cx, cy, h * 0.75f, 16, now * spin, Draw.withAlpha(col, 40));
            Draw.glow(g, cx, cy, icon * 1.3f, Draw.withAlpha(col, 90));
            // the item bobs, shakes while waiting, and pops in when the case is selected
            float bob = (float) Math.sin(now * 2.2f) * 2.5f;
            // The rays turn ten times faster and the icon shakes only while waiting for the
            // server.
            float shake = phase == Phase.WAIT ? (float) Math.sin(now * 60f) * 1.5f : 0f;
            // The pop restarts whenever detailShownAt is reset; the scale is kept at 0.01 or more,
            // and the shadow at 0 or more, so an early negative value never inverts them.
            float pop = easeOutBack((now - detailShownAt) / 0.45f);
            itemShadow(g, cx, cy + icon * 0.62f, icon * (0.8f - bob * 0.02f) * Math.max(0, pop), 1f);
            g.method_51448().method_22903();
            g.method_51448().method_46416(cx + shake, cy + bob, 0);
            g.method_51448().method_22905(Math.max(0.01f, pop), Math.max(0.01f, pop), 1f);
            Draw.item(g, c.icon(), -icon / 2, -icon / 2, icon);
            g.method_51448().method_22909();
            // orbiting sparkles
            g.method_51448().method_22903();
            // One push covers the sparkles, the name and the best-drop label, closed just before
            // the best-drop slot.
            Draw.lift(g, 210);
            for (int i = 0; i < 10; i++) {
                double ang = i * 0.628 + now * (0.6 + (i % 3) * 0.2);
                float r = icon * (0.7f + 0.15f * (float) Math.sin(now * 2 + i));
                float ph = (now * 0.5f + i * 0.1f) % 1f;
                spark(g, cx + (float) Math.cos(ang) * r, cy + (float) Math.sin(ang) * r * 0.55f, i % 3 == 0 ? 1 : 0,
                        Draw.withAlpha(Draw.lerp(col, 0xffffffff, 0.4f), (int) (200 * (0.4f + 0.6f * (1 - ph)))));
            }
            class_2561 name = class_2561.method_43471(c.nameKey()).method_27692(class_124.field_1067);
            Draw.center(g, name, cx, y + h - 22, 0xFFF2F3F5, 1f, true);

            // best drop hint
            CaseDef.Drop best = c.drops().get(0);
            // Whichever drop is listed first in the case is shown as the best drop.
            Draw.text(g, class_2561.method_43471("minedrop.ui.best_drop"), x + 10, y + 9, 0xFFC8CCD4, 1f, true);
            g.method_51448().method_22909();
            float bx = x + 10, by = y + 21;
            // Rarity is judged from the drop's value relative to the case price.
            Rarity br = Rarity.of(best.value(), c.price());
            Draw.slot(g, bx, by, 34, 34, Draw.lerp(0xE0141519, br.color, 0.25f));
            Draw.item(g, best.stack(), bx + 5, by + 5 + (float) Math.sin(now * 3) * 1f, 24);
            g.method_51448().method_22903();
            Draw.lift(g, 250);
            Draw.money(g, Money.shortFormat(best.value()), bx + 40, by + 13, br.color, 1f, true);
            g.method_51448().method_22909();
            // The idle hero stops here; nothing below draws in IDLE or WAIT.
            return;
        }

        // phases spin / reveal
        float t = now - phaseStart;
        // A single strip scrolls horizontally across the stage; several strips become side-by-side
        // vertical columns.
        if (strips.size() == 1) {
            renderHorizontal(ui, c, strips.get(0), ix + 1, iy + 1, iw - 2, ih - 2, t);
        } else {
            renderVertical(ui, c, ix + 1, iy + 1, iw - 2, ih - 2, t);
        }

        // spin -> reveal
        if (phase == Phase.SPIN && t >= spinDuration + (strips.size() - 1) * 0.18f + 0.35f) {
            // REVEAL begins once the last strip has finished, plus 0.35 s; for 3 strips at normal
            // speed that is 5.8 + 0.36 + 0.35 = 6.51 s. The switch happens inside rendering, so it
            // waits for a frame.
            phase = Phase.REVEAL;
            phaseStart = now;
            // The reveal sound is chosen by the highest rarity among all prizes.
            int best = 0;
            for (Strip s : strips)
                best = Math.max(best, Rarity.of(ClientData.prices.value(s.prize), c.price()).ordinal());
            Sfx.reveal(best);
        }
        if (phase == Phase.REVEAL) renderReveal(ui, c, ix, iy, iw, ih, now - phaseStart);
    }

    /**
     * Eased fraction of a strip's spin; it is offset by that strip's own delay.
     */
    private float progress(Strip s, float t) {
        return easeOutQuart((t - s.delay) / spinDuration);
    }

    // ---- single strip, horizontal

    private void renderHorizontal(Ui ui, CaseDef c, Strip s, float x, float y, float w, float h, float t) {
        class_332 g = ui.g;
        // Cards are at most 96 pixels high and 92% as wide, with a 4-pixel gap.
        float cardH = Math.min(h - 24, 96);
        float cardW = Math.round(cardH * 0.92f);
        float gap = 4;
        float pitch = cardW + gap;
        cardH = Math.round(cardH);
        float cy = Math.round(y + (h - cardH) / 2);
        // The scroll distance that puts the point frac × cardW into the winning card at the
        // centre. Example: w = 400, cardW = 88, pitch 92, frac 0.5 gives 56 × 92 + 44 − 200 = 4996
        // pixels.
        float endScroll = WIN_INDEX * pitch + s.frac * cardW - w / 2;
        float scrollPx = endScroll * progress(s, t);
        // The card under the centre line; each change during SPIN plays one tick with a random
        // pitch of 1.5 to 1.9.
        int under = (int) Math.floor((scrollPx + w / 2) / pitch);
        if (under != s.lastCard && phase == Phase.SPIN) {
            if (s.lastCard >= 0) Sfx.tick(1.5f + random.nextFloat() * 0.4f);
            s.lastCard = under;
        }

        // done turns on the winning card's highlight once this strip's own spin time has elapsed.
        boolean done = t - s.delay >= spinDuration;
        ui.clipInside(x, y, x + w, y + h);
        if (s.enchanted) enchantBackdrop(g, x, y, x + w, y + h);
        // Drawing starts one card before the first visible one and stops past the right edge, so
        // at most a screenful of the 64 cards is drawn.
        int first = Math.max(0, (int) (scrollPx / pitch) - 1);
        for (int i = first; i < STRIP_LEN; i++) {
            float cx = Math.round(x + i * pitch - scrollPx);
            if (cx > x + w) break;
            boolean win = done && i == WIN_INDEX;
            // The awarded stack is passed only for the winning slot; all other cards show their
            // drop table stack.
            card(ui, c, s.cards[i], i == WIN_INDEX ? s.prize : null, cx, cy, cardW, cardH, win, s.enchanted, ui.time);
        }
        if (s.enchanted) enchantOverlay(g, x, y, x + w, y + h, x + w / 2, y + h / 2, t);
        // edge fades
        g.method_51448().method_22903();
        Draw.lift(g, 240);
        int edge = s.enchanted ? 0x001A0D30 : 0x000E0F12;
        // The edge gradients fade from this colour at alpha 0xF0 to fully transparent, matching
        // the violet backdrop on enchanted reels.
        int edge2 = 0xF0000000 | edge;
        Draw.gradH(g, x, y, x + w * 0.22f, y + h, edge2, edge);
        Draw.gradH(g, x + w * 0.78f, y, x + w, y + h, edge, edge2);
        g.method_51448().method_22909();
        ui.unclip();

        // The pointer disappears under the reveal scrim.
        if (phase != Phase.REVEAL) marker(g, x + w / 2, y + 3, y + h - 3);
        if (s.enchanted && phase != Phase.REVEAL) enchantFrame(g, x, y, w, h, t, true);
    }

    // ---- multi-strip, vertical columns

    private void renderVertical(Ui ui, CaseDef c, float x, float y, float w, float h, float t) {
        class_332 g = ui.g;
        int n = strips.size();
        float colGap = 6;
        // Columns split the width evenly after a 6-pixel margin each side and 6-pixel gaps; cards
        // are at most 92 wide and short enough that about 2.3 fit in the column height.
        float colW = (w - 12 - colGap * (n - 1)) / n;
        float cardW = Math.round(Math.min(colW - 6, 92));
        float cardH = Math.round(Math.min(cardW * 0.78f, (h - 10) / 2.3f));
        float gap = 4;
        float pitch = cardH + gap;

        for (int k = 0; k < n; k++) {
            Strip s = strips.get(k);
            float colX = Math.round(x + 6 + k * (colW + colGap));
            float endScroll = WIN_INDEX * pitch + s.frac * cardH - h / 2;
            float scrollPx = endScroll * progress(s, t);
            int under = (int) Math.floor((scrollPx + h / 2) / pitch);
            if (under != s.lastCard && phase == Phase.SPIN) {
                // Only the first column ticks, so several columns crossing cards together do not
                // stack sounds.
                if (s.lastCard >= 0 && k == 0) Sfx.tick(1.5f + random.nextFloat() * 0.4f);
                s.lastCard = under;
            }

            boolean done = t - s.delay >= spinDuration;
            // Each column clips separately, so its cards and fades never spill into the neighbour.
            ui.clipInside(colX, y + 2, colX + colW, y + h - 2);
            if (s.enchanted) {
                enchantBackdrop(g, colX, y + 2, colX + colW, y + h - 2);
            } else {
                Draw.slot(g, colX, y + 2, colW, h - 4, 0xC00B0C0F);
            }
            int first = Math.max(0, (int) (scrollPx / pitch) - 1);
            for (int i = first; i < STRIP_LEN; i++) {
                float cy = Math.round(y + i * pitch - scrollPx);
                if (cy > y + h) break;
                card(ui, c, s.cards[i], i == WIN_INDEX ? s.prize : null, Math.round(colX + (colW - cardW) / 2), cy,
                        cardW, cardH, done && i == WIN_INDEX, s.enchanted, ui.time);
            }
            if (s.enchanted) enchantOverlay(g, colX, y + 2, colX + colW, y + h - 2, colX + colW / 2, y + h / 2, t);
            g.method_51448().method_22903();
            Draw.lift(g, 240);
            int edge = s.enchanted ? 0x001A0D30 : 0x000E0F12;
            int edge2 = 0xF0000000 | edge;
            Draw.gradV(g, colX, y + 2, colX + colW, y + h * 0.26f, edge2, edge);
            Draw.gradV(g, colX, y + h * 0.74f, colX + colW, y + h - 2, edge, edge2);
            g.method_51448().method_22909();
            ui.unclip();

            // A horizontal pointer across the column middle plays the role of the centre line.
            if (phase != Phase.REVEAL) markerH(g, colX - 2, colX + colW + 2, y + h / 2);
            if (s.enchanted && phase != Phase.REVEAL) enchantFrame(g, colX, y + 2, colW, h - 4, t, false);
        }
    }

    /**
     * Deep violet backdrop behind an enchanted strip/column.
     */
    private void enchantBackdrop(class_332 g, float x1, float y1, float x2, float y2) {
        // A vertical gradient plus a centred glow sized from the area height.
        Draw.gradV(g, x1, y1, x2, y2, 0xFF2A1450, 0xFF12081F);
        Draw.glow(g, (x1 + x2) / 2, (y1 + y2) / 2, (y2 - y1) * 0.55f, 0x40A35CFF);
    }

    /**
     * Enchant glint plus glyphs from the "alt" font drifting in toward (tx, ty) and fading out.
     */
    private void enchantOverlay(class_332 g, float x1, float y1, float x2, float y2, float tx, float ty, float t) {
        g.method_51448().method_22903();
        Draw.lift(g, 230);
        Draw.glint(g, x1, y1, x2 - x1, y2 - y1, 0.5f);
        Draw.lift(g, 5);
        // A fixed seed gives the same 34 glyph starts, lifetimes and letters every frame; only t
        // moves them, so they drift smoothly instead of jumping.
        Random r = new Random(7);
        float w = x2 - x1, h = y2 - y1;
        for (int i = 0; i < 34; i++) {
            float life = 1.1f + r.nextFloat() * 1.1f;
            float off = r.nextFloat() * life;
            float sx = x1 + r.nextFloat() * w, sy = y1 + r.nextFloat() * h;
            char ch = (char) ('a' + r.nextInt(26));
            float bright = r.nextFloat() * 0.6f + 0.4f;
            // age runs 0 to 1 once per life, shifted by off; k = 1 − age moves the glyph from its
            // start point toward (tx, ty), with a small drop near the end.
            float age = ((t + off) % life) / life;
            float k = 1 - age;
            float px = tx + (sx - tx) * k;
            float py = ty + (sy - ty) * k + (float) Math.pow(1 - k, 4) * 10 - 4;
            // Fades in over the first 12% of a life and out over the last 18%.
            float alpha = Math.min(1f, age / 0.12f) * Math.min(1f, k / 0.18f);
            int cr = (int) (0.9f * bright * 255);
            int cb = (int) (bright * 255);
            // Alpha from up to 235, with red and green at 90% of blue for a cool tint.
            int color = ((int) (alpha * 235) << 24) | (cr << 16) | (cr << 8) | cb;
            class_2561 glyph = class_2561.method_43470(String.valueOf(ch)).method_27696(class_2583.field_24360.method_27704(class_2960.method_60656("alt")));
            Draw.text(g, glyph, px - 3, py - 4, color, 1f, false);
        }
        g.method_51448().method_22909();
    }

    /**
     * Pulsing frame around an enchanted reel, optionally with an "enchanted" label popping in.
     */
    private void enchantFrame(class_332 g, float x, float y, float w, float h, float t, boolean label) {
        // The outer frame pulses at 5 radians per second between alpha 0xAA and 0xFF.
        float p = 0.5f + 0.5f * (float) Math.sin(t * 5);
        g.method_51448().method_22903();
        Draw.lift(g, 245);
        Draw.frame(g, x, y, w, h, Draw.withAlpha(ENCH, (int) (0xAA + 0x55 * p)));
        Draw.frame(g, x + 1, y + 1, w - 2, h - 2, Draw.withAlpha(0xFF5B2A9E, 200));
        g.method_51448().method_22909();
        if (label) {
            g.method_51448().method_22903();
            Draw.lift(g, 250);
            class_2561 l = class_2561.method_43471("minedrop.ui.enchanted_case").method_27692(class_124.field_1067);
            float lw = Draw.width(l) + 18;
            // The label pops in over 0.4 s from the spin start, scaled about its centre and held
            // at zero or more.
            float pop = Math.max(0, easeOutBack(t / 0.4f));
            g.method_51448().method_46416(Math.round(x + 10 + lw / 2), Math.round(y - 7), 0);
            g.method_51448().method_22905(pop, pop, 1f);
            Draw.gradV(g, -lw / 2 + 1, 1, lw / 2 - 1, 13, 0xFFB57BFF, 0xFF6A24C4);
            Draw.bevel(g, -lw / 2, 0, lw, 14, 0x0, 0xFFE0C4FF, 0xFF3E1478, true);
            Draw.glint(g, -lw / 2 + 1, 1, lw - 2, 12, 1f);
            Draw.lift(g, 2);
            Draw.center(g, l, 0, 3.5f, 0xffffffff, 1f, true);
            g.method_51448().method_22909();
        }

    }

    /**
     * dropIndex picks the drop table entry; a non-null prize replaces its stack unless method_7960
     * reports it, and the rarity colour comes from that stack's value relative to the case price.
     */
    private void card(Ui ui, CaseDef c, int dropIndex, class_1799 prize, float x, float y, float w, float h,
                      boolean win, boolean enchanted, float time) {
        class_332 g = ui.g;
        CaseDef.Drop d = c.drops().get(dropIndex);
        class_1799 stack = (prize != null && !prize.method_7960()) ? prize : d.stack();
        Rarity r = Rarity.of(ClientData.prices.value(stack), c.price());
        int rc = r.color;
        // Only the winning card pulses, at 8 radians per second, in background tint and frame
        // alpha.
        float pulse = win ? 0.5f + 0.5f * (float) Math.sin(time * 8) : 0f;
        Draw.slot(g, x, y, w, h, Draw.lerp(0xFF1C1D22, rc, 0.14f + 0.16f * pulse));
        Draw.gradV(g, x + 1, y + h * 0.4f, x + w - 1, y + h - 1, Draw.withAlpha(rc, 0), Draw.withAlpha(rc, 0x5A));
        Draw.rect(g, x + 2, y + h - 4, x + w - 2, y + h - 1, rc);
        float icon = Math.min(w, h) * 0.56f;
        if (win) Draw.glow(g, x + w / 2, y + h * 0.44f, icon * 0.95f, Draw.withAlpha(rc, 120));
        Draw.item(g, enchanted ? Draw.glinted(stack) : stack, x + (w - icon) / 2, y + h * 0.44f - icon / 2, icon);
        // Counts are printed only when method_7947 exceeds 1.
        if (stack.method_7947() > 1) {
            g.method_51448().method_22903();
            Draw.lift(g, 220);
            String cnt = String.valueOf(stack.method_7947());
            Draw.text(g, class_2561.method_43470(cnt), x + w - 4 - Draw.width(cnt), y + 3, 0xFFF2F3F5, 1f, true);
            g.method_51448().method_22909();
        }
        if (win) {
            g.method_51448().method_22903();
            Draw.lift(g, 220);
            Draw.frame(g, x, y, w, h, Draw.withAlpha(rc, (int) (0xA0 + 0x5F * pulse)));
            Draw.frame(g, x + 1, y + 1, w - 2, h - 2, Draw.withAlpha(0xffffff, (int) (0x3C * pulse)));
            g.method_51448().method_22909();
        }
    }

    /**
     * Centre pointer: a vertical line with a triangle at each end.
     */
    private void marker(class_332 g, float cx, float y1, float y2) {
        // The bar stops 7 pixels short of each end where the triangles sit.
        g.method_51448().method_22903();
        Draw.lift(g, 300);
        float x = Math.round(cx), top = Math.round(y1), bot = Math.round(y2);
        Draw.rect(g, x - 1, top + 7, x + 1, bot - 7, 0xFFFFD21F);
        Draw.triangle(g, x - 7, top, x + 7, top, x, top + 8, 0xFFFFD21F);
        Draw.triangle(g, x - 7, bot, x, bot - 8, x + 7, bot, 0xFFFFD21F);
        g.method_51448().method_22909();
    }

    /**
     * Horizontal counterpart of marker for vertical columns: a bar across the middle with inward
     * triangles at both ends.
     */
    private void markerH(class_332 g, float x1, float x2, float cy) {
        g.method_51448().method_22903();
        Draw.lift(g, 300);
        float y = Math.round(cy), l = Math.round(x1), r = Math.round(x2);
        Draw.rect(g, l + 6, y - 1, r - 6, y + 1, 0xFFFFD21F);
        Draw.triangle(g, l, y - 6, l, y + 6, l + 7, y, 0xFFFFD21F);
        Draw.triangle(g, r, y - 6, r - 7, y, r, y + 6, 0xFFFFD21F);
        g.method_51448().method_22909();
    }

    // ------------------------------------------------------------------ reveal

    /**
     * Reveal: a scrim over the stage, then one reward card per strip, tinted by rarity. The item pops
     * in on a stagger over rays, a glow and an expanding ring; restricted and above add a spark burst,
     * and enchanted prizes get a glint and a badge showing the multiplier.
     */
    private void renderReveal(Ui ui, CaseDef c, float x, float y, float w, float h, float t) {
        // The scrim fades in over 0.25 s, and a multiplies nearly every colour on the cards so
        // they fade in with it.
        class_332 g = ui.g;
        ui.clipInside(x + 1, y + 1, x + w - 1, y + h - 1);
        g.method_51448().method_22903();
        Draw.lift(g, 260);
        float a = clamp(t / 0.25f, 0, 1);
        Draw.rect(g, x + 1, y + 1, x + w - 1, y + h - 1, Draw.alpha(0xF00B0C10, a));
        int n = strips.size();
        // Cards are at most 118 wide and otherwise share w − 20 with 8-pixel gaps. Example: w =
        // 400, n = 3 gives (380 − 16) / 3 ≈ 121, capped to 118; the row is 370 wide and starts 15
        // pixels in.
        float cw = Math.round(Math.min(118, (w - 20 - 8 * (n - 1)) / n));
        float chh = Math.round(h - 20);
        float total = n * cw + (n - 1) * 8;
        float sx = Math.round(x + (w - total) / 2);
        for (int i = 0; i < n; i++) {
            Strip s = strips.get(i);
            CaseDef.Drop d = c.drops().get(s.drop);
            // An empty prize falls back to the drop table stack, the same rule card uses.
            class_1799 prize = s.prize.method_7960() ? d.stack() : s.prize;
            long value = ClientData.prices.value(prize);
            Rarity r = Rarity.of(value, c.price());
            // Each card starts 0.08 s after the previous one.
            float local = t - i * 0.08f;
            float pop = easeOutBack(local / 0.45f);
            float cx = sx + i * (cw + 8);
            // Cards rise 16 pixels into place over 0.3 s.
            float cy = Math.round(y + 10 + (1 - clamp(local / 0.3f, 0, 1)) * 16);
            Draw.gradV(g, cx + 1, cy + 1, cx + cw - 1, cy + chh - 1, Draw.alpha(Draw.lerp(0xFF1A1B20, r.color, 0.28f), a), Draw.alpha(0xFF111216, a));
            Draw.bevel(g, cx, cy, cw, chh, 0, Draw.alpha(Draw.lerp(0xFF55585F, r.color, 0.5f), a), Draw.alpha(0xFF08080A, a), true);
            if (s.enchanted) {
                Draw.glint(g, cx + 1, cy + 1, cw - 2, chh - 2, 0.9f * a);
                Draw.frame(g, cx, cy, cw, chh, Draw.alpha(ENCH, a));
            }

            float icx = cx + cw / 2, icy = cy + chh * 0.40f;
            // The icon grows with the pop and is skipped below 1 pixel.
            float icon = Math.min(cw * 0.5f, chh * 0.42f) * Math.max(0, pop);
            Draw.rays(g, icx, icy, Math.min(cw, chh) * 0.62f, 14, ui.time * 25, Draw.alpha(Draw.withAlpha(r.color, 70), a));
            Draw.glow(g, icx, icy, icon * 1.2f + 4, Draw.alpha(Draw.withAlpha(r.color, 140), a));
            // expanding light ring for rarity reveal
            float wave = clamp((local - 0.05f) / 0.55f, 0, 1);
            // A ring expands from radius 6 to 70% of the card's smaller side between 0.05 and 0.6
            // s, fading as it grows; it is drawn only while in progress.
            if (wave > 0 && wave < 1) {
                float rr = 6 + wave * Math.min(cw, chh) * 0.7f;
                Draw.ring(g, icx, icy, rr - 2, rr, 0, 360, Draw.withAlpha(Draw.lerp(r.color, 0xffffffff, 0.4f),
                        (int) (200 * (1 - wave))));
            }
            if (s.enchanted) Draw.glow(g, icx, icy, icon * 1.3f + 6, Draw.alpha(Draw.withAlpha(ENCH, 120), a));
            if (icon > 1) Draw.item(g, prize, icx - icon / 2, icy - icon / 2, icon);

            // spark burst for restricted+
            g.method_51448().method_22903();
            // The spark burst is limited to rarities at or above RESTRICTED, which relies on
            // Rarity's declaration order.
            Draw.lift(g, 220);
            if (r.ordinal() >= Rarity.RESTRICTED.ordinal()) {
                // Seeded per card so its sparks keep the same layout every frame; higher rarities
                // get 2 more each, starting from 4.
                Random rs = new Random(i * 31L + 5);
                int cnt = 4 + r.ordinal() * 2;
                for (int k = 0; k < cnt; k++) {
                    float life = 0.9f + rs.nextFloat() * 0.8f;
                    float off = rs.nextFloat() * life;
                    float ph = ((ui.time + off) % life) / life;
                    double ang = rs.nextFloat() * Math.PI * 2;
                    float dist = cw * (0.2f + 0.3f * rs.nextFloat()) + ph * 8;
                    spark(g, icx + (float) Math.cos(ang) * dist, icy + (float) Math.sin(ang) * dist * 0.8f - ph * 6, ph < 0.4f ? 1 : 0,
                            Draw.alpha(Draw.withAlpha(Draw.lerp(r.color, 0xffffffff, 0.5f), (int) (255 * (1 - ph))), a));
                }
            }
            // enchantment badge: the count multiplier, or just "enchanted"
            if (s.enchanted) {
                // The badge shows the count multiplier when the prize holds more than the drop
                // table stack, else a plain label. Example: base 16, prize 40 gives ×2.5; prize 32
                // gives ×2.
                int base = d.stack().method_7947();
                class_2561 badge = prize.method_7947() > base
                        ? class_2561.method_43470("\u00d7" + multText((double) prize.method_7947() / base)).method_27692(class_124.field_1067)
                        : class_2561.method_43471("minedrop.ui.enchanted").method_27692(class_124.field_1067);
                float bw = Draw.width(badge) + 10;
                Draw.gradV(g, Math.round(icx - bw / 2) + 1, cy + 6, Math.round(icx - bw / 2) + bw - 1, cy + 18, Draw.alpha(0xFFB57BFF, a), Draw.alpha(0xFF6A24C4, a));
                Draw.bevel(g, Math.round(icx - bw / 2), cy + 5, bw, 14, 0, Draw.alpha(0xFFE0C4FF, a), Draw.alpha(0xFF3E1478, a), true);
                Draw.center(g, badge, icx, cy + 8.5f, Draw.alpha(0xffffffff, a), 1f, true);
            }

            // item name fitted to the card, then the exact price below it
            String name = prize.method_7964().getString() + (prize.method_7947() > 1 ? " \u00d7" + prize.method_7947() : "");
            // The name, with its count when above 1, is fitted to the card width minus 8.
            Draw.center(g, class_2561.method_43470(Draw.fit(name, (int) cw - 8)), icx, cy + chh * 0.70f, Draw.alpha(0xFFF2F3F5, a), 1f, true);
            String v = Money.format(value);
            float mw = Draw.moneyWidth(v, 1f);
            Draw.money(g, v, icx - mw / 2, cy + chh * 0.70f + 12, Draw.alpha(r.color, a), 1f, true);
            g.method_51448().method_22909();
            // Hovering a reward card shows the prize's tooltip.
            if (ui.over(cx, cy, cw, chh)) ui.tooltip(prize);
        }
        g.method_51448().method_22909();
        ui.unclip();
    }

    /**
     * Whole multipliers print without decimals; others get one decimal, formatted with Locale.ROOT
     * so the separator is always a dot, as in 2.5.
     */
    private static String multText(double m) {
        if (m == Math.floor(m)) return Integer.toString((int) m);
        return String.format(Locale.ROOT, "%.1f", m);
    }

    // ---------------------------------------------------------------- controls

    private void renderControls(Ui ui, CaseDef c, float x, float y, float w) {
        class_332 g = ui.g;
        float bh = 24;
        // In REVEAL three equal buttons replace the normal controls: Sell, Keep and Again.
        if (phase == Phase.REVEAL) {
            long total = 0;
            // The sell label sums the price of every prize stack in the result.
            for (Strip s : strips) total += ClientData.prices.value(s.prize);
            float bw = Math.min(170, (w - 16) / 3);
            // Button width is a third of the row, at most 170, and the group is centred with
            // 8-pixel gaps.
            float bx = x + (w - bw * 3 - 16) / 2;
            Widgets.button(ui, "sell", bx, y, bw, bh, class_2561.method_43471(sold ? "minedrop.ui.sold" : "minedrop.ui.sell_for"),
                    sold ? null : Money.format(total), Widgets.Style.GREEN, !sold, () -> {
                        // Selling sends a copy of the result uids, marks them sold and returns to
                        // IDLE at once, so the normal controls come back.
                        ClientPlayNetworking.send(new Payloads.VaultAction(Payloads.VAULT_SELL, new ArrayList<>(resultUids)));
                        sold = true;
                        Sfx.sell();
                        phase = Phase.IDLE;
                    });
            Widgets.button(ui, "keep", bx + bw + 8, y, bw, bh,
                    class_2561.method_43471("minedrop.ui.keep"), Widgets.Style.GHOST, true, () -> {
                        phase = Phase.IDLE;
                        screen.notice(class_2561.method_43471("minedrop.notice.kept"), false);
                    });
            // Again uses the same affordability rule as requestOpen, at the current count.
            boolean can = c.free() ? System.currentTimeMillis() >= ClientData.freeReadyAt : ClientData.balance >= c.price() * count;
            Widgets.button(ui, "again", bx + (bw + 8) * 2, y, bw, bh, class_2561.method_43471("minedrop.ui.again"),
                    c.free() ? null : Money.format(c.price() * count), Widgets.Style.PRIMARY, can, this::requestOpen);
            return;
        }

        // While busy the count chips and open button are disabled.
        boolean locked = busy();
        float chipW = 26;
        // Count chips 1 to 5; n copies i because the lambda cannot capture the loop variable. They
        // are disabled for free cases.
        for (int i = 1; i <= 5; i++) {
            int n = i;
            Widgets.chip(ui, "cnt" + i, x + (i - 1) * (chipW + 4), y + 3, chipW, 18, class_2561.method_43470("x" + i),
                    count == i, !c.free() && !locked, () -> count = n);
        }
        float bw = Math.min(220, w * 0.34f);
        float bx = x + (w - bw) / 2;
        if (c.free()) {
            long left = ClientData.freeReadyAt - System.currentTimeMillis();
            boolean ready = left <= 0;
            Widgets.button(ui, "open", bx, y, bw, bh,
                    ready ? class_2561.method_43471("minedrop.ui.open_free")
                            : class_2561.method_43469("minedrop.ui.free_in", timer(left)),
                    Widgets.Style.GREEN, ready && !locked, this::requestOpen);
        } else {
            long cost = c.price() * count;
            boolean afford = ClientData.balance >= cost;
            Widgets.button(ui, "open", bx, y, bw, bh,
                    class_2561.method_43471(afford ? "minedrop.ui.open" : "minedrop.ui.not_enough").method_27692(class_124.field_1067),
                    Money.format(afford ? cost : cost - ClientData.balance),
                    afford ? Widgets.Style.PRIMARY : Widgets.Style.GHOST, afford && !locked, this::requestOpen);
        }
        // spin progress strip
        if (phase == Phase.WAIT || phase == Phase.SPIN) {
            // During WAIT the bar stays empty; during SPIN it fills linearly over spinDuration,
            // ignoring the extra stagger of later strips.
            float p = phase == Phase.SPIN ? clamp((screen.time() - phaseStart) / spinDuration, 0, 1) : 0;
            Draw.rect(g, Math.round(bx), Math.round(y + bh + 2), Math.round(bx + bw), Math.round(y + bh + 5), 0xFF000000);
            Draw.rect(g, Math.round(bx) + 1, Math.round(y + bh + 3), Math.round(bx + 1 + (bw - 2) * p), Math.round(y + bh + 4), 0xFF80FF20);
        }
        // fast toggle, right side
        Widgets.chip(ui, "fastchip", x + w - 70, y + 3, 70, 18, class_2561.method_43471("minedrop.ui.fast"),
                ClientData.fast, true, () -> ClientData.fast = !ClientData.fast);
    }

    // ---------------------------------------------------------------- contents

    private void renderContents(Ui ui, CaseDef c, float x, float y, float w, float h) {
        // Tiles are laid out in a scrolling grid below a heading; each shows chance, count and
        // value, tinted by rarity.
        class_332 g = ui.g;
        Widgets.heading(ui, class_2561.method_43471("minedrop.ui.contents"), x, y);
        float gy = y + 14, gh = h - 14;
        // Less than 20 pixels of list space draws only the heading.
        if (gh < 20) return;
        float gap = 4;
        // At least 4 columns, more when each tile can be about 62 pixels wide, with 6 pixels kept
        // for the scrollbar.
        int cols = Math.max(4, (int) ((w + gap) / (62 + gap)));
        float tw = (float) Math.floor((w - gap * (cols - 1) - 6) / cols);
        float th = 66;
        // Rows round up: 10 drops in 4 columns need 3 rows.
        int rows = (c.drops().size() + cols - 1) / cols;
        float content = rows * (th + gap);
        contentTarget = clamp(contentTarget, 0, Math.max(0, content - gh));
        contentScroll = approach(contentScroll, contentTarget, ui.dt);
        ui.onScroll(x, gy, w, gh, a -> contentTarget -= (float) a * 36);
        ui.clip(x, gy, x + w, gy + gh);
        for (int i = 0; i < c.drops().size(); i++) {
            float tx = Math.round(x + (i % cols) * (tw + gap));
            float ty = Math.round(gy + (i / cols) * (th + gap) - contentScroll);
            if (ty > gy + gh || ty + th < gy) continue;
            // the table deals itself in, then lifts under the cursor
            float ap = appear(ui, detailShownAt + 0.1f, i);
            // The table deals in 0.1 s after the detail view opens, using the same capped stagger
            // as the grid.
            if (ap <= 0) continue;
            CaseDef.Drop d = c.drops().get(i);
            Rarity r = Rarity.of(d.value(), c.price());
            boolean hover = ui.over(tx, ty, tw, th);
            // The hover animation key includes the case id and index so tiles keep separate states
            // across cases.
            float f = ui.anim("drop" + c.id() + i, hover, 16f);

            // dealt in from a small pop scaled around the tile's centre
            g.method_51448().method_22903();
            // Same centre-scaling trick as caseCard: tiles grow from 80% and rise 8 pixels as they
            // appear.
            g.method_51448().method_46416(tx + tw / 2, ty + th / 2 + (1 - ap) * 8, 0);
            float sc = 0.8f + 0.2f * ap;
            g.method_51448().method_22905(sc, sc, 1f);
            g.method_51448().method_46416(-(tx + tw / 2), -(ty + th / 2), 0);
            Draw.slot(g, tx, ty, tw, th, Draw.lerp(0xFF1C1D22, r.color, 0.08f + 0.10f * f));
            Draw.gradV(g, tx + 1, ty + th * 0.45f, tx + tw - 1, ty + th - 1, Draw.withAlpha(r.color, 0), Draw.withAlpha(r.color, 70));
            Draw.rect(g, tx + 2, ty + th - 3, tx + tw - 2, ty + th - 1, r.color);
            float icon = 26;
            Draw.item(g, d.stack(), tx + (tw - icon) / 2, ty + 12 - f * 1.5f, icon);
            // Labels last, over the item.
            g.method_51448().method_22903();
            // Labels are drawn after the item inside their own push, as the existing note says,
            // and the pop below closes it before the scale pop.
            Draw.lift(g, 220);
            // The chance comes from the case itself for this index and is formatted by percent.
            String pct = percent(c.chance(i));
            Draw.text(g, class_2561.method_43470(pct), tx + 4, ty + 3, 0xFF9DA3AE, 1f, true);
            if (d.stack().method_7947() > 1) {
                String cnt = String.valueOf(d.stack().method_7947());
                Draw.text(g, class_2561.method_43470(cnt), tx + tw - 4 - Draw.width(cnt), ty + 31, 0xFFF2F3F5, 1f, true);
            }
            String v = Money.shortFormat(d.value());
            float mw = Draw.moneyWidth(v, 1f);
            Draw.money(g, v, tx + (tw - mw) / 2, ty + th - 14, r.color, 1f, true);
            if (hover) Draw.rect(g, tx + 1, ty + 1, tx + tw - 1, ty + th - 1, 0x30FFFFFF);
            g.method_51448().method_22909();
            g.method_51448().method_22909();
            if (hover) {
                ui.tooltip(d.stack(), List.of(class_2561.method_43473(), class_2561.method_43469("minedrop.ui.chance",
                        percent(c.chance(i))).method_27692(class_124.field_1075)));
            }
        }
        ui.unclip();
        Widgets.scrollbar(ui, x + w - 3, gy, gh, contentScroll, content);
    }

    /**
     * Precision grows as the chance shrinks: 0.125 gives "12.5%", 0.0345 gives "3.45%", 0.00005
     * gives "0.005%". Locale.ROOT keeps a dot separator.
     */
    static String percent(double p) {
        double v = p * 100;
        if (v >= 10) return String.format(Locale.ROOT, "%.1f%%", v);
        if (v >= 0.01) return String.format(Locale.ROOT, "%.2f%%", v);
        return String.format(Locale.ROOT, "%.3f%%", v);
    }

    // ------------------------------------------------------------------ debug

    /**
     * Shows a case's detail view and immediately requests opening it n times.
     */
    public void devOpen(String id, int n) {
        // count is set after openDetail, so it overrides the free-case reset; requestOpen still
        // sends 1 for free cases, while paid cases are charged for n, which is not limited to the
        // 1 to 5 the chips offer.
        openDetail(id);
        count = n;
        requestOpen();
    }
}
