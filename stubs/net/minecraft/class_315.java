// Stand-in for the game's class_315: the client's options that the mod reads.
package net.minecraft;

public final class class_315 {
    /** The HUD is hidden (F1). */
    public boolean field_1842;
    /** The inventory key, E by default. */
    public final class_304 field_1822 = new class_304("key.inventory", class_3675.class_307.field_1668, 69, "key.categories.inventory");
    private final class_7172<Double> glintStrength = new class_7172<>(0.75);
    private final class_7172<Double> glintSpeed = new class_7172<>(0.5);

    public class_7172<Double> method_48581() { return glintStrength; }

    public class_7172<Double> method_48580() { return glintSpeed; }
}
