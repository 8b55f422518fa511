package dev.taldebex.minedrop.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One tab of the terminal screen. The screen draws the current tab into the content area, hands it
 * keys first, and tells every tab about state updates and ticks. Also holds the easing helpers the
 * tabs share.
 */
@Environment(EnvType.CLIENT)
public abstract class Tab {
    protected final MineDropScreen screen;

    protected Tab(MineDropScreen screen) {
        this.screen = screen;
    }

    /** Draws the tab into the content area, in virtual pixels. */
    public abstract void render(Ui ui, float x, float y, float w, float h);

    /** True while an action is in flight and the tab should not be left. */
    public boolean busy() {
        return false;
    }

    /** Called each time the tab becomes the current one. */
    public void onShow() {
    }

    /** Called after every state sync. */
    public void onState() {
    }

    /** Called every client tick while the screen is open. */
    public void tick() {
    }

    /** Returns true when the tab used the key. */
    public boolean keyPressed(int key) {
        return false;
    }

    /** A balance the top bar should show instead of the synced one, or null. */
    public Long heldBalance() {
        return null;
    }

    protected static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /** Eases cur toward target; see MineDropScreen.approach. */
    protected static float approach(float cur, float target, float dt) {
        return MineDropScreen.approach(cur, target, dt);
    }

    /** Ease-out curves over t in 0..1; t outside is clamped, so they hold at 0 before and 1 after. */
    public static float easeOutQuart(float t) {
        float u = 1 - clamp(t, 0, 1);
        return 1 - u * u * u * u;
    }

    public static float easeOutQuint(float t) {
        float u = 1 - clamp(t, 0, 1);
        return 1 - u * u * u * u * u;
    }

    /** Overshoots a little past 1 before settling on it. */
    public static float easeOutBack(float t) {
        float u = clamp(t, 0, 1) - 1;
        float c1 = 1.70158f;
        return 1 + (c1 + 1) * u * u * u + c1 * u * u;
    }
}
