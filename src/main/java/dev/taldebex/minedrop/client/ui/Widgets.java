package dev.taldebex.minedrop.client.ui;

import dev.taldebex.minedrop.cases.Rarity;
import dev.taldebex.minedrop.economy.Money;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

/** Reusable widget behaviour over {@link Ui}. */
@Environment(EnvType.CLIENT)
public final class Widgets {

    private Widgets() {}

    @Environment(EnvType.CLIENT)
    public enum Style { PRIMARY, GHOST, GREEN, BLUE, RED }

    /**
     * A gradient plate with a hairline 3-D bevel and optional hover frame. {@link #button} and {@link #chip} both
     * build on it.
     */
    public static void plate(Ui ui, float x, float y, float w, float h, int top, int bottom, boolean hover) {
        float ix = Math.round(x), iy = Math.round(y);
        float iw = Math.round(w), ih = Math.round(h);
        // The gradient is inset 1 px so the bevel drawn next owns the outer edge.
        Draw.gradV(ui.g, ix + 1, iy + 1, ix + iw - 1, iy + ih - 1, top, bottom);
        Draw.bevel(ui.g, ix, iy, iw, ih, 0,
                Draw.withAlpha(Draw.shade(top, 0.45f), 255), Draw.withAlpha(Draw.shade(bottom, -0.45f), 255), true);
        if (hover) Draw.frame(ui.g, ix, iy, iw, ih, 0xFFFFFFFF);
    }

    /** A hoverable button. Returns whether it is hovered. */
    public static boolean button(Ui ui, String id, float x, float y, float w, float h,
                                 class_2561 label, String amount, Style style, boolean enabled, Runnable action) {
        boolean hover = enabled && ui.over(x, y, w, h);
        // The "btn" prefix keeps button animation state separate from a chip or tile with the same
        // id.
        float t = ui.anim("btn" + id, hover, 16f);

        int top, bottom, text;
        boolean shadow;
        switch (style) {
            case PRIMARY -> { top = 0xFFFFD84A; bottom = 0xFFE59A00; text = 0xFF1A1405; shadow = false; }
            case GREEN   -> { top = 0xFF5BE38B; bottom = 0xFF1E9A4C; text = 0xFF06210F; shadow = false; }
            case BLUE    -> { top = 0xFF6AB2FF; bottom = 0xFF2B6FD6; text = 0xFFFFFFFF; shadow = true; }
            case RED     -> { top = 0xFFFF6A6A; bottom = 0xFFB82828; text = 0xFFFFFFFF; shadow = true; }
            default      -> { top = 0xFF3A3C44; bottom = 0xFF26272D; text = 0xFFFFFFFF; shadow = true; }
        }
        // Disabled colours override every style. Hover is then false, so t eases toward 0 and the
        // tint below fades out.
        if (!enabled) { top = 0xFF26272C; bottom = 0xFF1D1E22; text = 0xFF6A6E78; shadow = false; }

        // subtle hover tint
        top = Draw.shade(top, 0.12f * t);
        bottom = Draw.shade(bottom, 0.10f * t);

        // Press feedback: a short scale-down pulse after a click.
        float since = ui.since("btn" + id);
        // Press pulse runs 0 to 1 to 0 over 0.18 s after a click: at since = 0.09, tick = 1 and
        // the scale sc below drops to 0.95. At 0.18 s or later it stays 0.
        float tick = since < 0.18f ? (float) Math.sin(Math.PI * since / 0.18f) : 0f;   // 0..1..0 over ~180ms
        // Scale about the button centre: translate to the centre, scale, then translate back. This
        // push must be matched by the pop after the label before returning.
        ui.g.method_51448().method_22903();
        ui.g.method_51448().method_46416(x + w / 2f, y + h / 2f, 0);
        float sc = 1f - 0.05f * tick;                                                  // tiny snap in
        ui.g.method_51448().method_22905(sc, sc, 1f);
        ui.g.method_51448().method_46416(-(x + w / 2f), -(y + h / 2f), 0);

        plate(ui, x, y, w, h, top, bottom, hover && style == Style.GHOST);

        if (hover && style != Style.GHOST) Draw.frame(ui.g, Math.round(x), Math.round(y), Math.round(w), Math.round(h), 0xFFFFFFFF);

        // Shine sweep: a periodic band for the primary and green buttons, staggered by id.
        if (enabled && (style == Style.PRIMARY || style == Style.GREEN)) {
            // The sweep repeats every 1/0.42 ≈ 2.4 s. The low 8 bits of the id hash shift each
            // button's phase by 0 to 1, so side-by-side buttons don't shine together. Masking
            // keeps the offset non-negative even for a negative hash.
            float phase = (ui.time * 0.42f + (id.hashCode() & 0xff) / 255f) % 1f;
            if (phase < 0.30f) {
                // Over the visible 30% of the cycle, the band travels from x - 30 to x + w + 10.
                // The clip on the next line keeps it inside the bevel.
                float gx = x - 30f + (w + 40f) * (phase / 0.30f);
                ui.clip(x + 1, y + 1, x + w - 1, y + h - 1);
                Draw.band(ui.g, gx, y, 16f, h, 0x55FFFFFF);
                ui.unclip();
            }
        }

        // Use a 2x font scale when there's enough vertical space and the label fits.
        float labelScale = 1f;
        if (h >= 30f) {
            // Width is checked as if drawn at 2x, and 12 is the 2x form of the 6 px gap. With a 40
            // px label and no amount, 2x needs w ≥ 92.
            float needed = Draw.width(label) * 2 + (amount != null ? 12f + Draw.moneyWidth(amount, 2f) : 0);
            if (needed <= w - 12f) labelScale = 2f;
        }

        float moneyW = amount != null ? (6f * labelScale + Draw.moneyWidth(amount, labelScale)) : 0;
        // The fit width is in unscaled font units, hence the division by labelScale. The floor of
        // 8 keeps some room when the amount takes most of the width.
        label = Draw.fit(label, (int) Math.max(8, (w - 10 - moneyW) / labelScale));
        float total = Draw.width(label) * labelScale + moneyW;
        float tx = x + (w - total) / 2f;
        // 8 is the font line height. The half-pixel nudge is applied only at 1x.
        float ty = y + (h - 8f * labelScale) / 2f + (labelScale == 1f ? 0.5f : 0f);
        Draw.text(ui.g, label, tx, ty, text, labelScale, shadow);
        if (amount != null) {
            float ax = tx + Draw.width(label) * labelScale + 6f * labelScale;
            Draw.money(ui.g, amount, ax, ty, text, labelScale, shadow);
        }

        ui.g.method_51448().method_22909();

        // The click area is registered after the pop, so it uses the unscaled rectangle even
        // during the press pulse. Only button 0 acts, and pulse() restarts the timer that
        // ui.since reads above.
        if (enabled) ui.hit(x, y, w, h, (b, s) -> {
            if (b == 0) {
                Sfx.click();
                ui.pulse("btn" + id);
                action.run();
            }
        });
        return hover;
    }

    public static boolean button(Ui ui, String id, float x, float y, float w, float h,
                                 class_2561 label, Style style, boolean enabled, Runnable action) {
        return button(ui, id, x, y, w, h, label, null, style, enabled, action);
    }

    /** A small labelled toggle / tab chip. */
    public static void chip(Ui ui, String id, float x, float y, float w, float h,
                            class_2561 label, boolean selected, boolean enabled, Runnable action) {
        chip(ui, id, x, y, w, h, label, null, selected, enabled, action);
    }

    /** A toggle/tab chip, optionally carrying {@code icon} as a small leading item. */
    public static void chip(Ui ui, String id, float x, float y, float w, float h,
                            class_2561 label, class_1799 icon, boolean selected, boolean enabled, Runnable action) {
        boolean hover = enabled && ui.over(x, y, w, h);
        // Selected chips animate as if hovered, so the lerped colours stay at their bright end.
        float t = ui.anim("chip" + id, hover || selected, 16f);
        if (selected) plate(ui, x, y, w, h, 0xFF4A3B0E, 0xFF2E2508, false);
        else          plate(ui, x, y, w, h, Draw.lerp(0xFF2A2C33, 0xFF3A3C45, t), Draw.lerp(0xFF1D1E23, 0xFF282A31, t), false);
        if (selected)     Draw.frame(ui.g, Math.round(x), Math.round(y), Math.round(w), Math.round(h), 0xFFFFD21F);
        else if (hover)   Draw.frame(ui.g, Math.round(x), Math.round(y), Math.round(w), Math.round(h), 0xAAFFFFFF);
        int tc = !enabled ? 0xFF5E6470 : selected ? 0xFFFFD21F : Draw.lerp(0xFFB8BCC6, 0xFFFFFFFF, t);
        float ix = 0f;
        if (icon != null) {
            // The icon is a square h - 3 wide, and ix reserves that width before the label is
            // centred.
            ix = h - 3f;
            Draw.item(ui.g, icon, x + 3f, y + 1.5f, h - 3f);
        }
        ui.g.method_51448().method_22903();
        // Text is lifted above the item renders so icons can't draw over it. The push/pop pair
        // confines the lift.
        Draw.lift(ui.g, 200f);
        class_2561 l = Draw.fit(label, (int) (w - 6 - ix));
        Draw.text(ui.g, l, x + ix + (w - ix - Draw.width(l)) / 2f, y + (h - 8f) / 2f + 0.5f, tc, 1f, enabled);
        ui.g.method_51448().method_22909();
        if (enabled) ui.hit(x, y, w, h, (b, s) -> { if (b == 0) { Sfx.click(); action.run(); } });
    }

    /**
     * A rarity-tinted item slot: icon + tinted backdrop + a bottom accent stripe, with the stack count and the
     * short-formatted value overlaid. Returns whether it is hovered.
     */
    public static boolean itemTile(Ui ui, String id, float x, float y, float w, float h,
                                   class_1799 stack, long value, boolean selected, boolean dim, Ui.Click click) {
        boolean hover = ui.over(x, y, w, h);
        float a = ui.anim("tile" + id, hover, 18f);
        Rarity r = Theme.tier(value);
        int rc = r.color;

        // tile backdrop, lightly rarity-tinted + a faint bottom sweep
        Draw.slot(ui.g, x, y, w, h, Draw.lerp(0xFF1C1D22, rc, 0.10f + 0.08f * a));
        Draw.gradV(ui.g, Math.round(x) + 1, Math.round(y + h * 0.5f), Math.round(x + w) - 1, Math.round(y + h) - 1,
                Draw.withAlpha(rc, 0), Draw.withAlpha(rc, 50));
        // bold rarity stripe along the bottom
        Draw.rect(ui.g, Math.round(x) + 2, Math.round(y + h) - 3, Math.round(x + w) - 2, Math.round(y + h) - 1, Draw.withAlpha(rc, 220));

        // Icon size is clamped to 12..24. A 40×40 tile gives min(32, 24) = 24. The 14 px
        // subtracted here and below leaves room for the value line at y + h - 12. The icon rises
        // by up to 1 px (a) on hover.
        float iconSize = Math.min(w - 8, h - 16);
        iconSize = Math.max(12, Math.min(iconSize, 24));      // icon fits the tile in both width and height
        float ix = x + (w - iconSize) / 2f, iy = y + 3 + (h - 14 - iconSize) / 2f - a;
        Draw.item(ui.g, stack, ix, iy, iconSize);

        ui.g.method_51448().method_22903();
        Draw.lift(ui.g, 200f);
        if (stack.method_7947() > 1) {
            String c = String.valueOf(stack.method_7947());
            Draw.text(ui.g, class_2561.method_43470(c), x + w - 3 - Draw.width(c), y + 2, 0xFFF2F3F5, 1f, true);
        }
        String v = Money.shortFormat(value);
        float vw = Draw.moneyWidth(v, 1f);
        // The value is omitted rather than clipped when it is wider than the tile.
        if (vw <= w - 2) Draw.money(ui.g, v, x + (w - vw) / 2f, y + h - 12, Draw.lerp(0xFF9097A3, 0xFFFFFFFF, a), 1f, true);

        if (hover) Draw.rect(ui.g, Math.round(x) + 1, Math.round(y) + 1, Math.round(x + w) - 1, Math.round(y + h) - 1, 0x30FFFFFF);
        // Dim covers the icon and hover tint but not the selection frame, which is drawn after it.
        if (dim) Draw.rect(ui.g, Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h), 0x99101116);
        if (selected) {
            Draw.frame(ui.g, x, y, w, h, 0xFFFFD21F);
            Draw.frame(ui.g, x + 1, y + 1, w - 2, h - 2, Draw.withAlpha(0xFFFFD21F, 120));
            Draw.rect(ui.g, Math.round(x + w) - 9, Math.round(y) + 1, Math.round(x + w) - 1, Math.round(y) + 9, 0xFFFFD21F);
            Draw.check(ui.g, x + w - 7.5f, y + 3f, 4.5f, 1.2f, 0xFF1A1405);
        }
        ui.g.method_51448().method_22909();
        if (click != null) ui.hit(x, y, w, h, click);
        return hover;
    }

    /** A 3px scrollbar for a clipped area; drawn only when the content overflows. */
    public static void scrollbar(Ui ui, float x, float y, float h, float scroll, float content) {
        // Hidden unless the content exceeds h by more than half a pixel.
        if (content <= h + 0.5f) return;
        // The thumb is proportional with a 16 px minimum: h = 100 and content = 400 give 25.
        // Scroll is assumed to lie in 0..content - h. It is not clamped here.
        float thumb = Math.max(16f, h * h / content);
        float travel = (h - thumb);
        float t = scroll / (content - h);
        float ty = y + travel * t;
        Draw.rect(ui.g, Math.round(x), Math.round(y), Math.round(x) + 3, Math.round(y + h), 0x40000000);
        Draw.rect(ui.g, Math.round(x), Math.round(ty), Math.round(x) + 3, Math.round(ty + thumb), 0xFF8A8D96);
        Draw.rect(ui.g, Math.round(x) + 2, Math.round(ty), Math.round(x) + 3, Math.round(ty + thumb), 0xFF55585F);
        Draw.rect(ui.g, Math.round(x), Math.round(ty + thumb) - 1, Math.round(x) + 3, Math.round(ty + thumb), 0xFF55585F);
    }

    /** A price pill: gold with the money value, or green "free". */
    public static void pricePill(Ui ui, float cx, float y, long cents, boolean free) {
        String s = free ? null : Money.format(cents);
        class_2561 label = free ? class_2561.method_43471("minedrop.ui.free") : null;
        // 12 gives a 6 px pad on each side, matching the x + 6 money offset below.
        float w = Math.round((free ? Draw.width(label) : Draw.moneyWidth(s, 1f)) + 12);
        float x = Math.round(cx - w / 2f); y = Math.round(y);
        if (free) {
            plate(ui, x, y, w, 14, 0xFF5BE38B, 0xFF1E9A4C, false);
        } else {
            plate(ui, x, y, w, 14, 0xFFFFD84A, 0xFFE59A00, false);
        }
        if (free) Draw.center(ui.g, label, cx, y + 3.5f, 0xFF06210F, 1f, false);
        else      Draw.money(ui.g, s, x + 6, y + 3.5f, 0xFF1A1405, 1f, false);
    }

    /** A category heading with the accent pip. */
    public static void heading(Ui ui, class_2561 text, float x, float y) {
        Draw.rect(ui.g, Math.round(x), Math.round(y) + 1, Math.round(x) + 3, Math.round(y) + 8, 0xFFFFD21F);
        Draw.rect(ui.g, Math.round(x) + 2, Math.round(y) + 1, Math.round(x) + 3, Math.round(y) + 8, 0xFFF5A000);
        Draw.text(ui.g, text, x + 7, y + 1, 0xFFF2F3F5, 1f, true);
    }
}
