package dev.taldebex.minedrop.client.ui;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.taldebex.minedrop.cases.ArmorSets;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4588;
import net.minecraft.class_5481;
import net.minecraft.class_757;
import net.minecraft.class_918;
import net.minecraft.class_9334;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Immediate-mode 2D primitives, drawn through the current GUI pose matrix.
 */
@Environment(EnvType.CLIENT)
public final class Draw {
    private Draw() {}

    public static int alphaOf(int argb) {
        // Unsigned shift keeps alpha in 0..255; a signed shift would give -1 for 0xFF000000.
        return argb >>> 24;
    }

    public static int alpha(int argb, float factor) {
        // factor is clamped to [0,1] and the result rounded: alpha 0x80 at 0.5 gives 64.
        int al = Math.round(alphaOf(argb) * Math.max(0f, Math.min(1f, factor)));
        return (al << 24) | (argb & 0xFFFFFF);
    }

    public static int withAlpha(int argb, int al) {
        // al is clamped to 0..255 before shifting, so out-of-range values never bleed into RGB.
        return (Math.max(0, Math.min(255, al)) << 24) | (argb & 0xFFFFFF);
    }

    public static int lerp(int c1, int c2, float t) {
        // Each channel is interpolated separately and truncated: halfway from 0xFF000000 to
        // 0xFFFFFFFF gives 127 per channel, not 128.
        t = Math.max(0f, Math.min(1f, t));
        int al = (int) (alphaOf(c1) + (alphaOf(c2) - alphaOf(c1)) * t);
        int r = (int) (((c1 >> 16) & 0xff) + (((c2 >> 16) & 0xff) - ((c1 >> 16) & 0xff)) * t);
        int gr = (int) (((c1 >> 8) & 0xff) + (((c2 >> 8) & 0xff) - ((c1 >> 8) & 0xff)) * t);
        int b = (int) ((c1 & 0xff) + ((c2 & 0xff) - (c1 & 0xff)) * t);
        return (al << 24) | (r << 16) | (gr << 8) | b;
    }

    /** Lighten (+t) or darken (-t) a color, preserving its alpha. */
    public static int shade(int argb, float t) {
        int target = t > 0 ? 0xFFFFFF : 0x000000;
        // Both ends are made opaque so the mix changes only RGB; the original alpha is put back
        // below. shade(0x80FF0000, 0.5) gives 0x80FF7F7F; lerp clamps |t| above 1 to full white or
        // black.
        int mixed = lerp(argb | 0xFF000000, target | 0xFF000000, Math.abs(t));
        return (argb & 0xFF000000) | (mixed & 0xFFFFFF);
    }

    // ---------------- low-level quad ----------------

    private static class_4588 buffer(class_332 g) {
        return g.method_51450().getBuffer(class_1921.method_51784());
    }

    private static void vertex(class_4588 b, Matrix4f m, float x, float y, int c) {
        b.method_22918(m, x, y, 0).method_39415(c);
    }

    /** Submit a quad with a color per corner. */
    private static void quad(class_4588 b, Matrix4f m, float x1, float y1, int c1,
                             float x2, float y2, int c2, float x3, float y3, int c3, float x4, float y4, int c4) {
        // reorder the corners by the sign of the signed area so every quad is emitted with the same winding
        float area = (x1 * y2 - x2 * y1) + (x2 * y3 - x3 * y2) + (x3 * y4 - x4 * y3) + (x4 * y1 - x1 * y4);
        // area is twice the signed area (shoelace sum). Corners (0,0),(0,1),(1,1),(1,0) give
        // 0-1-1+0 = -2, so gradV's rect goes out in the given order; the opposite order gives +2
        // and is reversed.
        if (area > 0) {
            vertex(b, m, x4, y4, c4); vertex(b, m, x3, y3, c3); vertex(b, m, x2, y2, c2); vertex(b, m, x1, y1, c1);
        } else {
            vertex(b, m, x1, y1, c1); vertex(b, m, x2, y2, c2); vertex(b, m, x3, y3, c3); vertex(b, m, x4, y4, c4);
        }
    }

    /** Submit a triangle (degenerate quad). */
    private static void tri(class_4588 b, Matrix4f m, float x1, float y1, int c1, float x2, float y2, int c2,
                            float x3, float y3, int c3) {
        // Repeating the third corner makes the last edge zero-length, so the signed area used for
        // winding is the triangle's own.
        quad(b, m, x1, y1, c1, x2, y2, c2, x3, y3, c3, x3, y3, c3);
    }

    // ---------------- solid + gradient ----------------

    public static void rect(class_332 g, float x1, float y1, float x2, float y2, int color) {
        gradV(g, x1, y1, x2, y2, color, color);
    }

    public static void gradV(class_332 g, float x1, float y1, float x2, float y2, int top, int bottom) {
        if (x2 <= x1 || y2 <= y1) return;
        Matrix4f m = g.method_51448().method_23760().method_23761();
        quad(buffer(g), m, x1, y1, top, x1, y2, bottom, x2, y2, bottom, x2, y1, top);
        g.method_51452();
    }

    public static void gradH(class_332 g, float x1, float y1, float x2, float y2, int left, int right) {
        if (x2 <= x1 || y2 <= y1) return;
        Matrix4f m = g.method_51448().method_23760().method_23761();
        quad(buffer(g), m, x1, y1, left, x1, y2, left, x2, y2, right, x2, y1, right);
        g.method_51452();
    }

    // ---------------- filled rounded rects (scanline bands) ----------------

    /** Corner notch depth for radius r: 0=square, 1=slight, 2=soft; limited by a third of the smaller side. */
    private static int notch(float r, float w, float h) {
        // r=8 on a 30x12 rect gives 2; on a 4x20 rect the smaller side limits it to 4/3 = 1.
        int n = r >= 6 ? 2 : r >= 2 ? 1 : 0;
        return Math.min(n, (int) (Math.min(w, h) / 3f));
    }

    /** One band, its colors vertically interpolated against the full shape (t measured from y0, height h). */
    private static void vband(class_4588 b, Matrix4f m, float x1, float y1, float x2, float y2,
                              float y0, float h, int top, int bottom) {
        if (x2 <= x1 || y2 <= y1) return;
        // t is measured against the whole shape, so adjoining bands meet with the same color; h
        // must be non-zero, which the callers ensure by returning early on h <= 0.
        int c1 = lerp(top, bottom, (y1 - y0) / h);
        int c2 = lerp(top, bottom, (y2 - y0) / h);
        quad(b, m, x1, y1, c1, x1, y2, c2, x2, y2, c2, x2, y1, c1);
    }

    /** Filled rounded rect. Edges taper in 1-px bands; the middle is a single quad. */
    public static void round(class_332 g, float x, float y, float w, float h, float r, int color) {
        roundGrad(g, x, y, w, h, r, color, color);
    }

    /** Rounded rect with a vertical gradient from color top to color bottom. */
    public static void roundGrad(class_332 g, float x, float y, float w, float h, float r, int top, int bottom) {
        if (w <= 0 || h <= 0) return;
        int n = notch(r, w, h);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 b = buffer(g);
        vband(b, m, x + n, y, x + w - n, y + h, y, h, top, bottom);
        // Column i from the outer edge is shortened by n-i at top and bottom: with n=2, column 0
        // loses 2 px and column 1 loses 1 px at each end.
        for (int i = 0; i < n; i++) {
            float inset = n - i;
            vband(b, m, x + i, y + inset, x + i + 1, y + h - inset, y, h, top, bottom);
            vband(b, m, x + w - i - 1, y + inset, x + w - i, y + h - inset, y, h, top, bottom);
        }
        g.method_51452();
    }

    // ---------------- rounded outline ----------------

    public static void roundOutline(class_332 g, float x, float y, float w, float h, float r, float t, int color) {
        roundOutline(g, x, y, w, h, r, t, color, color);
    }

    /** Rounded outline with vertical color gradient: four straight sides + stepped pixel corners. */
    public static void roundOutline(class_332 g, float x, float y, float w, float h, float r, float t,
                                    int top, int bottom) {
        if (w <= 0 || h <= 0) return;
        int n = notch(r, w, h);
        // Thickness is whole pixels with a minimum of 1: t=0.4 draws 1 px, t=2.6 draws 3 px.
        float s = Math.max(1, Math.round(t)); // band thickness, whole px
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 b = buffer(g);
        vband(b, m, x + n, y, x + w - n, y + s, y, h, top, bottom);
        vband(b, m, x + n, y + h - s, x + w - n, y + h, y, h, top, bottom);
        vband(b, m, x, y + n, x + s, y + h - n, y, h, top, bottom);
        vband(b, m, x + w - s, y + n, x + w, y + h - n, y, h, top, bottom);
        // corners: stepped single pixels (n==2 only); with n==1 the sides alone leave the corner pixel out
        if (n == 2) {
            vband(b, m, x + 1, y + 1, x + 2, y + 2, y, h, top, bottom);                   // TL
            vband(b, m, x + w - 2, y + 1, x + w - 1, y + 2, y, h, top, bottom);           // TR
            vband(b, m, x + 1, y + h - 2, x + 2, y + h - 1, y, h, top, bottom);           // BL
            vband(b, m, x + w - 2, y + h - 2, x + w - 1, y + h - 1, y, h, top, bottom);   // BR
        }
        g.method_51452();
    }

    // ---------------- ring / disc / glow ----------------

    /** Ring arc (quad strip). Angles in degrees. */
    public static void ring(class_332 g, float cx, float cy, float r0, float r1, float a0, float a1, int color) {
        ring(g, cx, cy, r0, r1, a0, a1, (deg) -> color);
    }

    /** Ring arc with a color per arc degree. */
    @Environment(EnvType.CLIENT)
    public interface AngleColor { int at(float angleDeg); }
    public static void ring(class_332 g, float cx, float cy, float r0, float r1, float a0, float a1, AngleColor col) {
        if (a1 <= a0) return;
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 b = buffer(g);
        // About one segment per 3°, never fewer than 4: a 100° arc uses 33 segments, a 10° arc 4.
        // An empty or reversed range draws nothing.
        int n = Math.max(4, (int) ((a1 - a0) / 3f));
        for (int i = 0; i < n; i++) {
            float d0 = a0 + (a1 - a0) * i / n;
            float d1 = a0 + (a1 - a0) * (i + 1) / n;
            double t0 = Math.toRadians(d0), t1 = Math.toRadians(d1);
            float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
            float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
            // Color is sampled at both ends of each segment and interpolated across it.
            int k0 = col.at(d0), k1 = col.at(d1);
            quad(b, m, cx + c0 * r1, cy + s0 * r1, k0, cx + c1 * r1, cy + s1 * r1, k1,
                    cx + c1 * r0, cy + s1 * r0, k1, cx + c0 * r0, cy + s0 * r0, k0);
        }
        g.method_51452();
    }

    /** Solid filled circle. */
    public static void disc(class_332 g, float cx, float cy, float r, int color) {
        radial(g, cx, cy, r, color, color);
    }

    /** Radial gradient disc: center -> edge (used for glow). */
    public static void radial(class_332 g, float cx, float cy, float r, int center, int edge) {
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 b = buffer(g);
        // Segment count follows the radius within 16..64: r=5 uses 16, r=20 uses 30, r=100 uses
        // 64.
        int n = Math.max(16, Math.min(64, (int) (r * 1.5f)));
        for (int i = 0; i < n; i++) {
            double t0 = (2 * Math.PI * i / n), t1 = (2 * Math.PI * (i + 1) / n);
            tri(b, m, cx, cy, center,
                    cx + (float) Math.cos(t0) * r, cy + (float) Math.sin(t0) * r, edge,
                    cx + (float) Math.cos(t1) * r, cy + (float) Math.sin(t1) * r, edge);
        }
        g.method_51452();
    }

    /** Soft glow (center -> transparent edge). */
    public static void glow(class_332 g, float cx, float cy, float r, int color) {
        // The edge keeps the RGB with alpha 0, so the glow fades out without darkening toward
        // black.
        radial(g, cx, cy, r, color, color & 0x00FFFFFF);
    }

    /** Radiating ray bursts from a center out to r (count spokes, rotated by rotDeg). */
    public static void rays(class_332 g, float cx, float cy, float r, int count, float rotDeg, int color) {
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 b = buffer(g);
        // Each spoke covers 45% of its angular slot: with 8 spokes the slot is 45° and each spoke
        // is 20.25° wide. count 0 draws nothing.
        float half = (180f / count) * 0.45f;
        for (int i = 0; i < count; i++) {
            float mid = rotDeg + 360f * i / count;
            double t0 = Math.toRadians(mid - half), t1 = Math.toRadians(mid + half);
            tri(b, m, cx, cy, color,
                    cx + (float) Math.cos(t0) * r, cy + (float) Math.sin(t0) * r, color & 0x00FFFFFF,
                    cx + (float) Math.cos(t1) * r, cy + (float) Math.sin(t1) * r, color & 0x00FFFFFF);
        }
        g.method_51452();
    }

    // ---------------- misc ----------------

    /** Slanted band fading from transparent at both ends to the full color in the middle. */
    public static void band(class_332 g, float x, float y, float w, float h, int color) {
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 b = buffer(g);
        int clear = color & 0x00FFFFFF;
        float skew = h * 0.5f;   // top edge shifted right of the bottom edge
        quad(b, m, x + skew, y, clear, x, y + h, clear, x + w / 2f, y + h, color, x + w / 2f + skew, y, color);
        quad(b, m, x + w / 2f + skew, y, color, x + w / 2f, y + h, color, x + w, y + h, clear, x + w + skew, y, clear);
        g.method_51452();
    }

    /** Thick segment (quad with width). */
    public static void line(class_332 g, float x1, float y1, float x2, float y2, float w, int color) {
        line(g, x1, y1, x2, y2, w, color, color);
    }

    public static void line(class_332 g, float x1, float y1, float x2, float y2, float w, int c1, int c2) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 0.0001) return;
        // (-dy, dx)/len is the unit normal scaled to half the width: a horizontal segment is
        // offset by w/2 up and down. Near-zero length is skipped because the normal would divide
        // by zero.
        float nx = (-dy / len) * w / 2f, ny = (dx / len) * w / 2f;
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 b = buffer(g);
        quad(b, m, x1 + nx, y1 + ny, c1, x2 + nx, y2 + ny, c2, x2 - nx, y2 - ny, c2, x1 - nx, y1 - ny, c1);
        g.method_51452();
    }

    // ---------------- batched geometry (one flush for many quads) ----------------

    /**
     * Draw many solid rects into one buffer/flush. {@code r} is interleaved x1,y1,x2,y2 per rect.
     * Fully transparent rects are skipped.
     */
    public static void rects(class_332 g, float[] r, int[] c, int n) {
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 b = buffer(g);
        for (int i = 0; i < n; i++) {
            // Arrays must hold at least 4n coordinates and n colors. Unlike rect, reversed or
            // empty rects are not filtered out.
            if (alphaOf(c[i]) == 0) continue;
            float x1 = r[i * 4], y1 = r[i * 4 + 1], x2 = r[i * 4 + 2], y2 = r[i * 4 + 3];
            quad(b, m, x1, y1, c[i], x1, y2, c[i], x2, y2, c[i], x2, y1, c[i]);
        }
        g.method_51452();
    }

    /**
     * Fill the area between the curve (points xs[i], ys[i]) and a horizontal baseline at {@code baseY},
     * vertically gradient from top to bottom toward the baseline. Connected quads trace the curve.
     */
    public static void areaUnder(class_332 g, float[] xs, float[] ys, int n, float baseY, int top, int bottom) {
        if (n < 2) return;
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 b = buffer(g);
        for (int i = 0; i + 1 < n; i++) {
            // Top color sits on the curve and bottom color on the baseline, so the gradient runs
            // per column from curve to baseline, not in absolute y.
            quad(b, m, xs[i], ys[i], top, xs[i + 1], ys[i + 1], top,
                    xs[i + 1], baseY, bottom, xs[i], baseY, bottom);
        }
        g.method_51452();
    }

    /**
     * Thick polyline (quad strip) with a per-point color, batched into one flush.
     */
    public static void polyline(class_332 g, float[] xs, float[] ys, int n, float w, int[] colors) {
        if (n < 2) return;
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 b = buffer(g);
        for (int i = 0; i + 1 < n; i++) {
            float dx = xs[i + 1] - xs[i], dy = ys[i + 1] - ys[i];
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            // Each segment is its own quad; zero-length segments are skipped and neighbors share
            // no vertices.
            if (len < 0.0001) continue;
            float nx = (-dy / len) * w / 2f, ny = (dx / len) * w / 2f;
            quad(b, m, xs[i] + nx, ys[i] + ny, colors[i], xs[i + 1] + nx, ys[i + 1] + ny, colors[i + 1],
                    xs[i + 1] - nx, ys[i + 1] - ny, colors[i + 1], xs[i] - nx, ys[i] - ny, colors[i]);
        }
        g.method_51452();
    }

    /** Filled triangle (one flush; use sparingly — for big fills prefer {@link #areaUnder} / {@link #rects}). */
    public static void triangle(class_332 g, float x1, float y1, float x2, float y2, float x3, float y3, int c) {
        Matrix4f m = g.method_51448().method_23760().method_23761();
        tri(buffer(g), m, x1, y1, c, x2, y2, c, x3, y3, c);
        g.method_51452();
    }

    /** Chevron ▲ (dir=-1) or ▼ (dir=+1) of the given color: two thick arms. */
    public static void chevron(class_332 g, float cx, float cy, float w, float h, float t, int dir, int c) {
        // apex at the "up" end for dir=-1
        float top = cy - h / 2f;
        // For dir>0 the apex row starts at top+h-t so the thick arm ends exactly at the bottom
        // edge.
        float apexY = dir < 0 ? top : top + h - t;
        float sideY = dir < 0 ? top + h - t : top;
        float lx = cx - w / 2f, rx = cx + w / 2f;
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 b = buffer(g);
        // left arm + right arm as quads (thickness t)
        quad(b, m, lx, sideY, c, cx, apexY, c, cx, apexY + t, c, lx, sideY + t, c);
        quad(b, m, cx, apexY, c, rx, sideY, c, rx, sideY + t, c, cx, apexY + t, c);
        g.method_51452();
    }

    // ---------------- pixel art (16x16 sprites drawn under one pose) ----------------

    /** One sprite cell in the current pose. */
    private static void spriteRect(class_332 g, float x1, float y1, float x2, float y2, int color) {
        quad(buffer(g), g.method_51448().method_23760().method_23761(), x1, y1, color, x1, y2, color, x2, y2, color, x2, y1, color);
        // flush deferred to the caller's single flush
    }

    /** Pixel-coin sprite with its top-left at (x,y) and overall size {@code s}. Pose is popped before return. */
    public static void coin(class_332 g, float x, float y, float s) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(s / 16f, s / 16f, 1);
        final int dark = 0xFF6F420C, mid = 0xFFFFE796, hi = 0xFFFACD47, deep = 0xFFB77A15, light = 0xFFE7A923;
        final int ink = 0xFF996014, gleam = 0xFFFFF6CD;
        // round edge drawn as horizontal bands: columns left empty on each side of row y
        int[] edge = {5, 3, 2, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 2, 3, 5};
        // Layers are painted rim, face, inner band, each one column further in, so later rows
        // overwrite the inside of earlier ones. Row 0 and row 15 leave 5 columns empty on each
        // side.
        for (int row = 0; row < 16; row++) {
            int x0 = edge[row];
            spriteRect(g, x0, row, 16 - x0, row + 1, dark);              // rim
            if (row > 0 && row < 15) {
                spriteRect(g, x0 + 1, row, 15 - x0, row + 1, row < 8 ? mid : deep); // face (light upper, darker lower)
                if (row > 2 && row < 13)
                    spriteRect(g, x0 + 2, row, 14 - x0, row + 1, row < 8 ? hi : light); // inner band
            }
        }
        // small centered letter mark
        String[] mark = {"1110", "1001", "1001", "1001", "1001", "1001", "1001", "1110"};
        // The mark is 4x8 cells placed at columns 6..9, rows 4..11.
        for (int my = 0; my < mark.length; my++) for (int mx = 0; mx < 4; mx++)
            if (mark[my].charAt(mx) == '1') spriteRect(g, 6 + mx, 4 + my, 7 + mx, 5 + my, ink);
        spriteRect(g, 3, 3, 5, 4, gleam);                            // top-left gleam
        // The flush comes before the pop, so everything queued under the scaled pose goes out in
        // this one flush.
        g.method_51452();
        g.method_51448().method_22909();
    }

    /**
     * Pixel brand mark: 16x16, drawn at (x,y) rounded to whole px, {@code s} px wide. '.' pixels are skipped.
     */
    public static void brandMark(class_332 g, float x, float y, float s) {
        g.method_51448().method_22903();
        // The translation is rounded so 16ths of s land on whole pixels when s is a multiple of
        // 16.
        g.method_51448().method_46416(Math.round(x), Math.round(y), 0);
        g.method_51448().method_22905(s / 16f, s / 16f, 1);
        String[] px = {
                ".......aa.......",
                ".....aabbcc.....",
                "...aabbbbcccc...",
                "...ddbbbbeeee...",
                "...ddddbbeeee...",
                "...ddddffeeee...",
                ".....ddffee.....",
                ".......ff.......",
                "................",
                ".aa..........aa.",
                ".ddaa......aacc.",
                ".ddddaaaaaacccc.",
                ".dddddddccccccc.",
                ".ddddddffcccccc.",
                ".ddddddffcccccc.",
                "..ddddddcccccc.."
        };
        // Every row must be exactly 16 characters; any character outside a..f maps to 0 and is
        // skipped.
        for (int row = 0; row < 16; row++) {
            for (int xp = 0; xp < 16; xp++) {
                int col = switch (px[row].charAt(xp)) {
                    case 'a' -> 0xFFFFEBA0;
                    case 'b' -> 0xFFFFD445;
                    case 'c' -> 0xFFECA71C;
                    case 'd' -> 0xFFBB7610;
                    case 'e' -> 0xFFDD9212;
                    case 'f' -> 0xFFFFEEAB;
                    default -> 0;
                };
                if (col != 0) spriteRect(g, xp, row, xp + 1, row + 1, col);
            }
        }
        g.method_51452();
        g.method_51448().method_22909();
    }

    /** Painted backdrop: vertical sky + a pixel sun + little pixel clouds drifting with {@code time}. No blur. */
    public static void sky(class_332 g, float x, float y, float w, float h, float time) {
        int top = 0xFF598EDF, horizon = 0xFFC4E4FF;     // blue -> pale horizon
        gradV(g, x, y, x + w, y + h, top, horizon);
        // sun
        float sun = Math.max(8, Math.min(22, h * 0.12f));
        float sx = x + w * 0.76f, sy = y + h * 0.12f;
        rect(g, sx, sy, sx + sun, sy + sun, 0xFFFFF2C8);
        // clouds drift to the right, wrapped
        for (int i = 0; i < 5; i++) {
            // Clouds wrap over a span of w+70 shifted 35 px left, so each one enters and leaves
            // fully off the edges instead of popping in; start offsets are 0.23 of the span apart.
            float cx = x + ((i * 0.23f * (w + 70) + time * 1.4f) % (w + 70)) - 35;
            float cy = y + h * (0.20f + (i % 3) * 0.15f);
            float cw = Math.min(54, w * 0.38f);
            rect(g, cx, cy + 4, cx + cw, cy + 12, 0xFFD7E8F0);     // shadowed base
            rect(g, cx + 7, cy, cx + cw - 8, cy + 8, 0xFFF4FAFF);   // puffed top...
            // Drawn last so the light middle covers the upper half of the shadowed base.
            rect(g, cx, cy + 4, cx + cw, cy + 8, 0xFFF4FAFF);      // ...middle
        }
    }

    /** Lightning bolt of two triangles filling a {@code s}x{@code s} box at (x,y). */
    public static void bolt(class_332 g, float x, float y, float s, int color) {
        triangle(g, x + s * .62f, y, x + s * .18f, y + s * .58f, x + s * .52f, y + s * .52f, color);
        triangle(g, x + s * .48f, y + s * .44f, x + s * .82f, y + s * .42f, x + s * .36f, y + s, color);
    }

    /** Speaker (box + cone) for the mute toggle: arcs when on, red cross when off. */
    public static void speaker(class_332 g, float x, float y, float s, boolean on, int color) {
        rect(g, x, y + s * .34f, x + s * .28f, y + s * .66f, color);                       // box
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_4588 b = buffer(g);
        quad(b, m, x + s * .26f, y + s * .34f, color, x + s * .56f, y + s * .08f, color, x + s * .56f, y + s * .92f, color, x + s * .26f, y + s * .66f, color);
        g.method_51452();
        if (on) {
            // Arcs span -50°..50°, centered on +x, so the waves open to the right of the cone.
            ring(g, x + s * .56f, y + s * .5f, s * .22f, s * .30f, -50, 50, color);      // near wave
            ring(g, x + s * .56f, y + s * .5f, s * .40f, s * .48f, -50, 50, color);      // far wave
        } else {
            line(g, x + s * .68f, y + s * .30f, x + s * 1.0f, y + s * .70f, s * .10f, 0xFFFF5A5A);
            line(g, x + s * 1.0f, y + s * .30f, x + s * .68f, y + s * .70f, s * .10f, 0xFFFF5A5A);
        }
    }

    /** Close ×. */
    public static void cross(class_332 g, float cx, float cy, float s, float t, int color) {
        line(g, cx - s / 2, cy - s / 2, cx + s / 2, cy + s / 2, t, color);
        line(g, cx + s / 2, cy - s / 2, cx - s / 2, cy + s / 2, t, color);
    }

    /** Check mark in a box at (x,y) of size s. */
    public static void check(class_332 g, float x, float y, float s, float t, int color) {
        line(g, x, y + s * 0.55f, x + s * 0.38f, y + s * 0.9f, t, color);
        // The second stroke starts at 0.36 rather than 0.38 so the two strokes overlap at the
        // corner.
        line(g, x + s * 0.36f, y + s * 0.9f, x + s, y + s * 0.15f, t, color);
    }

    // ---------------- text (drawn in fixed GUI px under the same root transform) ----------------

    // Text is positioned through a pushed pose (translate + optional scale), so it can sit at fractional
    // positions and scale without touching the caller's pose.

    public static class_327 font() {
        return class_310.method_1551().field_1772;
    }

    public static int width(String s) {
        return font().method_1727(s);
    }

    public static int width(class_2561 s) {
        return font().method_27525(s);
    }

    public static void text(class_332 g, String s, float x, float y, int color) {
        text(g, class_2561.method_43470(s), x, y, color, 1f, false);
    }

    public static void text(class_332 g, class_2561 s, float x, float y, int color) {
        text(g, s, x, y, color, 1f, false);
    }

    public static void text(class_332 g, class_2561 s, float x, float y, int color, float scale, boolean shadow) {
        // Alpha below 5 is skipped before any pose push, so nothing is pushed for invisible text.
        if (alphaOf(color) < 5) return; // skip nearly invisible text
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        if (scale != 1f) g.method_51448().method_22905(scale, scale, 1);
        g.method_51439(font(), s, 0, 0, color, shadow);
        g.method_51448().method_22909();
    }

    public static void text(class_332 g, class_5481 s, float x, float y, int color) {
        if (alphaOf(color) < 5) return;
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51430(font(), s, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    /** Center horizontally at cx. */
    public static void center(class_332 g, class_2561 s, float cx, float y, int color, float scale, boolean shadow) {
        // Font width is in unscaled px, so it is multiplied by scale: width 40 at scale 2 starts
        // 40 px left of cx.
        float w = font().method_27525(s) * scale;
        text(g, s, cx - w / 2f, y, color, scale, shadow);
    }

    public static void center(class_332 g, String s, float cx, float y, int color) {
        center(g, class_2561.method_43470(s), cx, y, color, 1f, false);
    }

    /** Right-align so text ends at rx. */
    public static void right(class_332 g, class_2561 s, float rx, float y, int color, float scale) {
        float w = font().method_27525(s) * scale;
        text(g, s, rx - w, y, color, scale, false);
    }

    /** Truncate a string to a pixel width with an ellipsis. */
    public static String fit(String s, int maxW) {
        if (font().method_1727(s) <= maxW) return s;
        // The ellipsis width is taken out of the budget, floored at 0.
        return font().method_27523(s, Math.max(0, maxW - font().method_1727("…"))) + "…";
    }

    /** Truncate a component (keeping its style) to a pixel width, with an ellipsis. */
    public static class_2561 fit(class_2561 c, int maxW) {
        if (font().method_27525(c) <= maxW) return c;
        // The ellipsis takes c's style so its width is measured as it will be drawn.
        class_2561 dots = class_2561.method_43470("…").method_27696(c.method_10866());
        String cut = font().method_1714(c, Math.max(0, maxW - font().method_27525(dots))).getString();
        return class_2561.method_43470(cut + "…").method_27696(c.method_10866());
    }

    /** Money chip: coin icon + amount. Returns width consumed. */
    public static float money(class_332 g, String amount, float x, float y, int color, float scale, boolean shadow) {
        float cs = 8 * scale;
        coin(g, x, y, cs);
        text(g, class_2561.method_43470(amount), x + cs + 2 * scale, y, color, scale, shadow);
        // Must stay equal to moneyWidth: an 8-px coin, a 2-px gap, then text, all times scale.
        // Text 20 px wide at scale 1 gives 30.
        return cs + 2 * scale + font().method_1727(amount) * scale;
    }

    public static float moneyWidth(String amount, float scale) {
        return 8 * scale + 2 * scale + font().method_1727(amount) * scale;
    }

    /** A real minecraft item at (x,y) with size s. GUI-pose safe (own push/pop). */
    public static void item(class_332 g, class_1799 stack, float x, float y, float s) {
        if (stack.method_7960()) return;
        // An armor set renders as a 2×2 grid of its pieces; a foiled set passes its glint on to them.
        if (ArmorSets.isSet(stack)) {
            List<class_1799> ps = ArmorSets.pieces(stack);
            float half = s / 2f;
            for (int i = 0; i < ps.size(); i++) {
                class_1799 p = ps.get(i);
                // Two pieces per row, so four pieces fill the s×s box at half size each.
                item(g, stack.method_7958() ? glinted(p) : p, x + (i % 2) * half, y + (i / 2) * half, half);
            }
            return;
        }
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        // Items render at 16 px, so s/16 scales them to s.
        float k = s / 16f;
        g.method_51448().method_22905(k, k, 1);
        g.method_51427(stack, 0, 0);
        g.method_51448().method_22909();
    }

    /** Move the current pose forward along z (not popped). */
    public static void lift(class_332 g, float z) {
        // The caller owns the matching pop; the offset stays for everything drawn until then.
        g.method_51448().method_46416(0, 0, z);
    }

    /** A copy of the stack with the enchantment glint forced on; empty or already foiled stacks are returned as is. */
    public static class_1799 glinted(class_1799 stack) {
        if (stack.method_7960() || stack.method_7958()) return stack;
        class_1799 copy = stack.method_7972();
        copy.method_57379(class_9334.field_49641, true);
        return copy;
    }

    // ---------------- arcade primitives ----------------

    /** Pixel bevel on whole px: optional 1-px black outline (corners left open), optional fill (alpha 0 skips),
     *  light top/left edge and dark bottom/right edge. Nothing is drawn below 3x3. */
    public static void bevel(class_332 g, float x, float y, float w, float h, int fill, int light, int dark,
                             boolean outline) {
        // Rounding all four values first keeps edges on whole pixels; the size check uses the
        // rounded size.
        x = Math.round(x); y = Math.round(y); w = Math.round(w); h = Math.round(h);
        if (w < 3 || h < 3) return;
        float o = 0f;
        if (outline) {
            rect(g, x + 1, y, x + w - 1, y + 1, 0xFF000000);
            rect(g, x + 1, y + h - 1, x + w - 1, y + h, 0xFF000000);
            rect(g, x, y + 1, x + 1, y + h - 1, 0xFF000000);
            rect(g, x + w - 1, y + 1, x + w, y + h - 1, 0xFF000000);
            o = 1f;
        }
        if (alphaOf(fill) > 0) rect(g, x + o, y + o, x + w - o, y + h - o, fill);
        rect(g, x + o, y + o, x + w - o - 1, y + o + 1, light);
        rect(g, x + o, y + o + 1, x + o + 1, y + h - o - 1, light);
        rect(g, x + o + 1, y + h - o - 1, x + w - o, y + h - o, dark);
        // The light top row stops one px short of the right edge and the dark right column starts
        // one px below the top, so the top-right and bottom-left corner pixels keep the fill
        // color.
        rect(g, x + w - o - 1, y + o + 1, x + w - o, y + h - o - 1, dark);
    }

    /** Inset slot: a bevel with a dark top/left and a lighter bottom/right edge, no outline. */
    public static void slot(class_332 g, float x, float y, float w, float h, int fill) {
        // The light and dark slots are swapped against a raised bevel, so the shading reads as
        // sunk in.
        bevel(g, x, y, w, h, fill, 0xFF060607, 0xFF474A53, false);
    }

    /** 1-px crisp frame (a divider/outline, never rounded). */
    public static void frame(class_332 g, float x, float y, float w, float h, int c) {
        x = Math.round(x); y = Math.round(y); w = Math.round(w); h = Math.round(h);
        rect(g, x, y, x + w, y + 1, c);
        rect(g, x, y + h - 1, x + w, y + h, c);
        rect(g, x, y + 1, x + 1, y + h - 1, c);
        rect(g, x + w - 1, y + 1, x + w, y + h - 1, c);
    }

    // ---------------- textured quads ----------------

    /** Textured quad with UVs (u1,v1)→(u2,v2) and a vertical color gradient (top = c1, bottom = c2).
     *  Flushes pending GUI geometry first, then draws directly. */
    public static void tex(class_332 g, class_2960 texture,
                           float x1, float y1, float x2, float y2, float u1, float v1, float u2, float v2, int c1, int c2) {
        if (x2 <= x1 || y2 <= y1) return;
        // The flush comes first so GUI geometry queued earlier is drawn before this quad, keeping
        // paint order.
        g.method_51452();
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Cull is off so the fixed corner order needs no winding fix.
        RenderSystem.disableCull();
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_287 b = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        b.method_22918(m, x1, y1, 0).method_22913(u1, v1).method_39415(c1);
        b.method_22918(m, x1, y2, 0).method_22913(u1, v2).method_39415(c2);
        b.method_22918(m, x2, y2, 0).method_22913(u2, v2).method_39415(c2);
        b.method_22918(m, x2, y1, 0).method_22913(u2, v1).method_39415(c1);
        class_286.method_43433(b.method_60800());
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /** Tile the vanilla {@code textures/block/<name>.png} over the rect, one repeat every {@code px}
     *  in both directions, with a vertical color gradient (top = c1, bottom = c2). */
    public static void blocks(class_332 g, String block, float x, float y, float w, float h, float px, int c1, int c2) {
        class_2960 t = class_2960.method_60656("textures/block/" + block + ".png");
        // UVs past 1 repeat the texture: w=64 with px=16 gives 4 repeats across.
        tex(g, t, x, y, x + w, y + h, 0f, 0f, w / px, h / px, c1, c2);
    }

    /**
     * Enchantment-glint shimmer over the rect at (x,y) of size w×h, scrolling with time. Scaled by
     * {@code strength} and the player's glint strength and speed options; skipped when nearly invisible.
     */
    public static void glint(class_332 g, float x, float y, float w, float h, float strength) {
        if (w <= 0f || h <= 0f || strength <= 0f) return;
        class_310 mc = class_310.method_1551();
        float power = (float) (strength * mc.field_1690.method_48581().method_41753());
        if (power <= 0.01f) return;
        g.method_51452();
        // du repeats every 110000 units of t and dv every 30000, so the two axes scroll at
        // different rates and both stay in [0,1).
        long t = (long) (class_156.method_658() * mc.field_1690.method_48580().method_41753() * 8.0);
        float du = (t % 110000L) / 110000f;
        float dv = (t % 30000L) / 30000f;
        // scroll, tilt by 10° and scale screen px into glint texture space
        Matrix4f uvMatrix = new Matrix4f().translation(-du, dv, 0f).rotateZ((float) Math.toRadians(10)).scale(1f / 96f);
        RenderSystem.setShaderTexture(0, class_918.field_43087);
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.enableBlend();
        // Blend color is src*srcColor + dst, so the shimmer only brightens what is underneath;
        // destination alpha is kept as is (src factor ZERO, dst factor ONE).
        RenderSystem.blendFuncSeparate(GlStateManager.class_4535.SRC_COLOR,
                GlStateManager.class_4534.ONE, GlStateManager.class_4535.ZERO,
                GlStateManager.class_4534.ONE);
        // The overlay writes no depth, so later GUI layers at the same z are not hidden by it;
        // depth writes are turned back on at the end.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        Matrix4f m = g.method_51448().method_23760().method_23761();
        // power above 1 is clamped because it is used as the vertex color multiplier.
        float c = Math.min(1f, power);
        class_287 b = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        for (float[] pt : new float[][] {{x, y}, {x, y + h}, {x + w, y + h}, {x + w, y}}) {
            Vector4f u = uvMatrix.transform(new Vector4f(pt[0], pt[1], 0f, 1f));
            b.method_22918(m, pt[0], pt[1], 0).method_22913(u.x, u.y).method_22915(c, c, c, 1f);
        }
        class_286.method_43433(b.method_60800());
        // Afterwards cull is always on, depth writes on and blend off with the default function,
        // whatever the state was before this call.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Text with the vanilla drop shadow, routed through {@link #text}.
     */
    public static void shadowed(class_332 g, class_2561 s, float x, float y, int color, float scale) {
        text(g, s, x, y, color, scale, true);
    }
}
