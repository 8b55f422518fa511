package dev.taldebex.minedrop.client.ui;

import java.util.function.IntPredicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/** A light, theme-styled text field: click to focus (accent outline), type, backspace, right-click to clear. No vanilla widget. */
@Environment(EnvType.CLIENT)
public final class TextInput {
    /**
     * Upper bound for value length from typing and pasting. set(String) does not enforce it.
     */
    private final int maxLen;
    private final IntPredicate filter;
    private final class_2561 placeholder;
    private final Runnable onChange;
    public String value = "";
    public boolean focused;
    /** Fired when Enter is pressed while this field is focused. */
    public Runnable onEnter;
    /** Fired when Escape is pressed while this field is focused. */
    public Runnable onEscape;

    public TextInput(int maxLen, IntPredicate filter, class_2561 placeholder, Runnable onChange) {
        this.maxLen = maxLen;
        this.filter = filter;
        this.placeholder = placeholder;
        this.onChange = onChange;
    }

    /**
     * Accepts '.' and ',' as well as digits, and does not limit how many separators appear.
     */
    public static IntPredicate digits() {
        return c -> (c >= '0' && c <= '9') || c == '.' || c == ',';
    }

    public void set(String v) {
        // onChange fires only on a real change, so setting the same text twice runs it once. A
        // null v throws here.
        if (!v.equals(value)) {
            value = v;
            if (onChange != null) onChange.run();
        }
    }

    public void render(Ui ui, float x, float y, float w, float h, boolean searchIcon) {
        // Must run every frame this field is drawn. Ui.begin clears the list, so a field not
        // rendered this frame is not blurred by clicks.
        ui.registerInput(this);
        boolean hover = ui.over(x, y, w, h);
        // Keyed by identity hash so each field eases on its own. Two fields with colliding hashes
        // would share one animation value.
        float a = ui.anim("input" + System.identityHashCode(this), focused || hover, 14f);
        Draw.round(ui.g, x, y, w, h, 4, Theme.SLOT);
        Draw.roundOutline(ui.g, x, y, w, h, 4, 1, Draw.lerp(Theme.STROKE, focused ? Theme.ACCENT : 0xFF474B56, a));

        float tx = x + 5;
        if (searchIcon) {
            float cx = x + 8f, cy = y + h / 2f - 1f;
            Draw.ring(ui.g, cx, cy, 2.3f, 3.5f, 0, 360, Theme.TEXT_MUTED);
            Draw.line(ui.g, cx + 2.4f, cy + 2.4f, cx + 4.6f, cy + 4.6f, 1.3f, Theme.TEXT_MUTED);
            tx = x + 16;
        }
        float ty = y + (h - 8f) / 2f + 0.5f;
        ui.clip(x + 2, y, x + w - 2, y + h);
        if (value.isEmpty() && !focused) {
            Draw.text(ui.g, placeholder, tx, ty, Theme.TEXT_MUTED);
        } else {
            // Keep the tail of the value visible when it outgrows the field so typed digits are always seen at the right edge.
            String shown = value;
            // Six pixels on the right are left free for the caret.
            int avail = (int) (x + w - tx - 6);
            while (Draw.width(shown) > avail && !shown.isEmpty()) shown = shown.substring(1);
            Draw.text(ui.g, shown, tx, ty, Theme.TEXT);
            // Blinking caret when this field is the focused one.
            if (focused && (ui.time * 2) % 2 < 1.2f) {
                float cx = tx + Draw.width(shown) + 1;
                Draw.rect(ui.g, cx, ty - 1, cx + 1, ty + 9, Theme.ACCENT);
            }
        }
        ui.unclip();
        // Clicking focuses this field; a right-click also clears it.
        ui.hit(x, y, w, h, (b, shift) -> {
            focused = true;
            // Button 1 clears the field. set("") fires onChange only if the field held text.
            if (b == 1) set("");
        });
    }

    /** Returns true if the char was consumed. */
    public boolean charTyped(char c) {
        if (!focused) return false;
        // Rejected characters still count as consumed, so they are not passed on to other
        // handlers.
        if (filter != null && !filter.test(c)) return true;
        if (value.length() >= maxLen) return true;
        set(value + c);
        return true;
    }

    /** Returns true if the key was consumed. Up and down arrows are passed through. */
    public boolean keyPressed(int key) {
        if (!focused) return false;
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                // Removes the whole value when class_437.method_25441() is true, otherwise the
                // last char. An empty value is left alone and onChange does not fire.
                if (!value.isEmpty()) set(class_437.method_25441() ? "" : value.substring(0, value.length() - 1));
                return true;
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                // Focus is dropped before the callback runs, so the callback may set focused
                // again.
                focused = false;
                if (onEnter != null) onEnter.run();
                return true;
            }
            case GLFW.GLFW_KEY_ESCAPE -> {
                focused = false;
                if (onEscape != null) onEscape.run();
                return true;
            }
            case GLFW.GLFW_KEY_TAB -> {
                focused = false;
                return true;
            }
            case GLFW.GLFW_KEY_V -> {
                if (class_437.method_25441()) {
                    String clip = class_310.method_1551().field_1774.method_1460();
                    StringBuilder sb = new StringBuilder(value);
                    // Rejected clipboard characters are skipped without stopping. Copying ends
                    // once maxLen is reached.
                    for (char c : clip.toCharArray()) {
                        if (sb.length() >= maxLen) break;
                        if (filter == null || filter.test(c)) sb.append(c);
                    }
                    set(sb.toString());
                }
                return true;
            }
        }
        // Every other key is consumed while focused, so it does not reach the screen's own
        // handling.
        return key != GLFW.GLFW_KEY_UP && key != GLFW.GLFW_KEY_DOWN;
    }
}
