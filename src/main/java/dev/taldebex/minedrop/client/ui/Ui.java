package dev.taldebex.minedrop.client.ui;

import dev.taldebex.minedrop.cases.ArmorSets;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.DoubleConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Immediate-mode context with an explicit registration model:
 * <ul>
 * <li>{@code over()} tests the mouse against a rect, the active clip and any modal.</li>
 * <li>{@code hit()} registers clickable regions (last added = topmost), clipped to the current scissor.</li>
 * <li>{@code beginModal()} marks a region that captures all clicks beneath it (modals).</li>
 * <li>{@code clip()} pushes a hard visual+hit clip region.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class Ui {
    public class_332 g;
    public double mx, my;
    public float time;
    public float dt;
    /** GUI scale applied to scissor coordinates. */
    public float k = 1f;

    @Environment(EnvType.CLIENT)
    public interface Click {
        void on(int button, boolean shift);
    }

    @Environment(EnvType.CLIENT)
    private record Hit(float x1, float y1, float x2, float y2, Click click, boolean modal) {}
    @Environment(EnvType.CLIENT)
    private record Scroll(float x1, float y1, float x2, float y2, DoubleConsumer onScroll) {}

    /** Hit rects captured per frame and committed after the build — late-registered overlays win topmost (last-added). */
    private List<Hit> hits = new ArrayList<>(), building = new ArrayList<>();
    /**
     * Scroll regions are copied on commit rather than swapped, because both lists are final.
     */
    private final List<Scroll> scrolls = new ArrayList<>();
    private final List<Scroll> scrollsBuilding = new ArrayList<>();
    private final Map<String, Float> anims = new HashMap<>();
    private final Deque<float[]> clips = new ArrayDeque<>();
    private final List<TextInput> inputs = new ArrayList<>();
    private boolean inModal;
    private float[] modalRect;
    private float[] modalBuilding;
    private class_1799 tipStack = class_1799.field_8037;
    private List<class_2561> tipLines;

    public void begin(class_332 g, double mx, double my, float time, float dt) {
        this.g = g;
        this.mx = mx;
        this.my = my;
        this.time = time;
        this.dt = dt;
        // A fresh list, not clear(). After end() hits aliases the old building list, and clearing
        // it would wipe the committed hits.
        building = new ArrayList<>();
        scrollsBuilding.clear();
        inputs.clear();
        // Drops any clip left pushed by an unbalanced previous frame.
        clips.clear();
        modalBuilding = null;
        tipStack = class_1799.field_8037;
        tipLines = null;
    }

    /** Commit the frame's registrations once the whole layout has been built. */
    public void end() {
        // From here until the next end(), click() tests against this layout.
        hits = building;
        scrolls.clear();
        scrolls.addAll(scrollsBuilding);
        modalRect = modalBuilding;
    }

    /** Hits registered after this (until endModal) belong to the modal; its rect blocks everything beneath it. */
    public void beginModal(float x, float y, float w, float h) {
        // inModal is not reset by begin, so endModal must be called in the same frame.
        inModal = true;
        modalBuilding = new float[]{x, y, x + w, y + h};
        // Added before the modal's own hits. Every later hit inside the rect wins, and this one
        // only catches the leftovers.
        building.add(new Hit(x, y, x + w, y + h, (b, s) -> {}, true)); // swallows clicks inside the modal that hit nothing else
    }

    public void endModal() {
        inModal = false;
    }

    /** True when the mouse is in this rect AND inside the active clip AND (if base layer) outside any modal. */
    public boolean over(float x, float y, float w, float h) {
        if (mx < x || my < y || mx >= x + w || my >= y + h) return false;
        float[] c = clips.peek();
        if (c != null && (mx < c[0] || my < c[1] || mx >= c[2] || my >= c[3])) return false;
        // Uses modalRect from the previous commit. On the frame a modal first appears, base-layer
        // hover is not yet blocked.
        if (!inModal && modalRect != null && mx >= modalRect[0] && my >= modalRect[1] && mx < modalRect[2] && my < modalRect[3])
            return false;
        return true;
    }

    /** Register a clickable rect (topmost wins), intersected with the active clip. */
    public void hit(float x, float y, float w, float h, Click c) {
        float x1 = x, y1 = y, x2 = x + w, y2 = y + h;
        float[] cl = clips.peek();
        if (cl != null) {
            x1 = Math.max(x1, cl[0]);
            y1 = Math.max(y1, cl[1]);
            x2 = Math.min(x2, cl[2]);
            y2 = Math.min(y2, cl[3]);
            // A rect fully outside the clip is not registered at all.
            if (x2 <= x1 || y2 <= y1) return;
        }
        building.add(new Hit(x1, y1, x2, y2, c, inModal));
    }

    /** Register a scroll region (topmost wins). */
    public void onScroll(float x, float y, float w, float h, DoubleConsumer onScroll) {
        scrollsBuilding.add(new Scroll(x, y, x + w, y + h, onScroll));
    }

    /** @return true if a registered region consumed it. Every click first blurs all inputs. */
    public boolean click(double x, double y, int btn) {
        // Every input is blurred first, and a TextInput's own hit sets focused again. Only inputs
        // registered in the current frame are touched.
        for (var i : inputs) i.focused = false;
        boolean shift = class_437.method_25442();
        // Walks from the end so the last-registered rect wins. Only one handler runs per click.
        for (int i = hits.size() - 1; i >= 0; i--) {
            var h = hits.get(i);
            if (x >= h.x1 && y >= h.y1 && x < h.x2 && y < h.y2) {
                h.click.on(btn, shift);
                return true;
            }
        }
        return false;
    }

    public boolean scroll(double x, double y, double amount) {
        for (int i = scrolls.size() - 1; i >= 0; i--) {
            var s = scrolls.get(i);
            if (x >= s.x1 && y >= s.y1 && x < s.x2 && y < s.y2) {
                s.onScroll.accept(amount);
                return true;
            }
        }
        return false;
    }

    public void registerInput(TextInput in) {
        inputs.add(in);
    }

    public boolean anyInputFocused() {
        for (var i : inputs) if (i.focused) return true;
        return false;
    }

    /** Inputs registered for the current frame (in registration order). */
    public List<TextInput> inputs() {
        return inputs;
    }

    /** Exponential ease toward a 0/1 target; returns the current value. */
    public float anim(String key, boolean on, float speed) {
        float cur = anims.getOrDefault(key, 0f);
        float target = on ? 1f : 0f;
        // The step is capped at 1 so a long frame cannot overshoot. With dt 0.05 and speed 14, it
        // closes 70% of the gap.
        cur += (target - cur) * Math.min(1f, dt * speed);
        // Snaps so the value reaches exactly 0 or 1 instead of approaching forever.
        if (Math.abs(target - cur) < 0.002f) cur = target;
        anims.put(key, cur);
        return cur;
    }

    private final Map<String, Float> pulses = new HashMap<>();

    /** Record a one-shot event — pair with {@link #since} for animations. */
    public void pulse(String key) {
        pulses.put(key, time);
    }

    /** Seconds since {@link #pulse}; large when never pulsed. */
    public float since(String key) {
        Float t = pulses.get(key);
        // A huge value lets animations that were never pulsed read as long finished.
        return t == null ? 1e6f : time - t;
    }

    /** Smoothly track an arbitrary target value (e.g. a scroll offset): eases toward it, snaps when near. */
    public float smooth(String key, float target, float speed) {
        // Starts at the target, so the first call does not ease in. It shares the anims map with
        // anim(), so keys must not collide.
        float v = anims.getOrDefault(key, target);
        v += (target - v) * Math.min(1f, dt * speed);
        if (Math.abs(target - v) < 0.01f) v = target;
        anims.put(key, v);
        return v;
    }

    /** Push a hard clip (visual scissor + hit bounds); nested clips intersect. ALWAYS pair with unclip. */
    public void clip(float x1, float y1, float x2, float y2) {
        float[] p = clips.peek();
        if (p != null) {
            x1 = Math.max(x1, p[0]);
            y1 = Math.max(y1, p[1]);
            x2 = Math.min(x2, p[2]);
            y2 = Math.min(y2, p[3]);
        }
        // Max keeps the extent non-negative when the intersection is empty, so over() and hit()
        // reject everything inside it.
        clips.push(new float[]{x1, y1, Math.max(x1, x2), Math.max(y1, y2)});
        // Scaled by k and rounded outward, floor for the start and ceil for the end.
        g.method_44379((int) Math.floor(x1 * k), (int) Math.floor(y1 * k), (int) Math.ceil(x2 * k), (int) Math.ceil(y2 * k));
    }

    /** Scissor rounded INWARD (start-ceil, end-floor) so the clip never extends past the logical rect into the padding band. */
    public void clipInside(float x1, float y1, float x2, float y2) {
        float[] p = clips.peek();
        if (p != null) {
            x1 = Math.max(x1, p[0]);
            y1 = Math.max(y1, p[1]);
            x2 = Math.min(x2, p[2]);
            y2 = Math.min(y2, p[3]);
        }
        int sx1 = (int) Math.ceil(x1 * k), sy1 = (int) Math.ceil(y1 * k);
        int sx2 = Math.max(sx1, (int) Math.floor(x2 * k)), sy2 = Math.max(sy1, (int) Math.floor(y2 * k));
        // Stores the rounded scissor back in logical units so hit tests match the pixels drawn.
        // With k 2, x1 3.3 becomes 7 px and then 3.5.
        clips.push(new float[]{sx1 / k, sy1 / k, sx2 / k, sy2 / k});
        g.method_44379(sx1, sy1, sx2, sy2);
    }

    public void unclip() {
        // An unclip without a matching clip throws, because pop on an empty ArrayDeque fails.
        clips.pop();
        g.method_44380();
    }

    public void tooltip(class_1799 stack) {
        if (ArmorSets.isSet(stack)) {
            tooltip(stack, List.of()); // set stacks go through the lines path to list their pieces
            return;
        }
        tipStack = stack;
        tipLines = null;
    }

    public void tooltip(List<class_2561> lines) {
        tipLines = lines;
        // A lines-only tooltip resets the stack so renderTooltip draws no item next to it.
        tipStack = class_1799.field_8037;
    }

    /** Item tooltip, plus one line per piece for armor sets, followed by the extra lines. */
    public void tooltip(class_1799 stack, List<class_2561> extra) {
        List<class_2561> lines = new ArrayList<>(class_437.method_25408(class_310.method_1551(), stack));
        if (ArmorSets.isSet(stack))
            for (var piece : ArmorSets.pieces(stack))
                lines.add(piece.method_7964().method_27661().method_27692(class_124.field_1080));
        lines.addAll(extra);
        tipLines = lines;
        tipStack = stack;
    }

    /** Draw any tooltip requested this frame — call once at the end of the build, unclipped, over everything. */
    public void renderTooltip() {
        // Lines take priority. A stack alone is drawn only when no lines were set this frame.
        if (tipLines != null)
            g.method_51437(Draw.font(), tipLines, tipStack.method_7960() ? Optional.empty() : tipStack.method_32347(), (int) mx, (int) my);
        else if (!tipStack.method_7960())
            g.method_51446(Draw.font(), tipStack, (int) mx, (int) my);
    }
}
