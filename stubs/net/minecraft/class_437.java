// Stand-in for the game's class_437: a screen, with its init, render, tick, input and close
// steps as the client calls them.
package net.minecraft;

import java.util.List;

public abstract class class_437 {
    protected final class_2561 title;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Called when the screen is opened or the window resized. */
    public final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    protected void method_25426() {}

    /** Whether the game pauses behind the screen. */
    public boolean method_25421() { return true; }

    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {}

    /** Blurs the world behind the screen. */
    protected void method_57734(float delta) {}

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {}

    public void method_25393() {}

    public boolean method_25402(double mouseX, double mouseY, int button) { return false; }

    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    /** Escape closes the screen. */
    public boolean method_25404(int key, int scanCode, int modifiers) {
        if (key == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean method_25400(char c, int modifiers) { return false; }

    /** Called when the screen is replaced or closed. */
    public void method_25432() {}

    public void method_25419() { field_22787.method_1507(null); }

    public static boolean method_25441() { return class_310.method_1551().field_1774.control; }

    public static boolean method_25442() { return class_310.method_1551().field_1774.shift; }

    /** The tooltip lines the game shows for a stack. */
    public static List<class_2561> method_25408(class_310 client, class_1799 stack) {
        return stack.getTooltip(class_1792.class_9635.DEFAULT, class_1836.BASIC);
    }
}
