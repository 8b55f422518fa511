// Stand-in for the game's class_304: a key binding that counts its presses.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class class_304 {
    /** The bindings that key presses reach when no screen is open. */
    public static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    private final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.code = code;
    }

    /** A key press outside any screen: every binding on that key counts it. */
    public static void onKeyPressed(int keyCode) {
        for (class_304 b : ALL) if (b.code == keyCode) b.timesPressed++;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1417(int keyCode, int scanCode) { return keyCode == code; }
}
