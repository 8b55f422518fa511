// Stand-in for the game's class_310: the client, with its player, open screen, options,
// window, mouse and keyboard, sounds and the integrated server. Each tick handles what the
// server sent, ticks the screen and fires the end-of-tick event; each frame draws the HUD and
// the screen and keeps the frame.
package net.minecraft;

import java.io.File;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_312 field_1729 = new class_312();
    public final class_309 field_1774 = new class_309();
    public final File field_1697;
    private final class_1041 window;
    private final class_1144 sounds = new class_1144();
    private class_1132 server;
    private class_634 networkHandler;
    private volatile boolean running = true;
    /** The last frame drawn. */
    public class_332 frame;

    public class_310(Path runDir, class_1041 window) {
        this.field_1697 = runDir.toFile();
        this.window = window;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }

    public class_1144 method_1483() { return sounds; }

    public class_1132 method_1576() { return server; }

    public class_634 getNetworkHandler() { return networkHandler; }

    public class_276 method_1522() { return new class_276(window.method_4489(), window.method_4506()); }

    /** Joins the integrated server's world as this player. */
    public void join(class_1132 server, class_746 player, class_634 handler) {
        this.server = server;
        this.field_1724 = player;
        this.networkHandler = handler;
    }

    /** Leaves the world: the screen closes and the player and connection go. */
    public void leave() {
        method_1507(null);
        field_1724 = null;
        networkHandler = null;
        server = null;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.init(this, window.scaledWidth(), window.scaledHeight());
    }

    /** Asks the client to stop at the end of this tick. */
    public void method_1592() { running = false; }

    public boolean isRunning() { return running; }

    public void tick() {
        if (networkHandler != null) networkHandler.tick(this);
        if (field_1755 != null) field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Draws the HUD, then the open screen, at the mouse's GUI position. */
    public class_332 render() {
        class_332 g = new class_332(this);
        if (field_1724 != null && !field_1690.field_1842) HudRenderCallback.EVENT.invoker().onHudRender(g, 0f);
        if (field_1755 != null) {
            int mx = (int) (field_1729.x * window.scaledWidth() / window.method_4480());
            int my = (int) (field_1729.y * window.scaledHeight() / window.method_4507());
            field_1755.method_25394(g, mx, my, 0f);
        }
        frame = g;
        return g;
    }
}
