// Stand-in for the game's class_1847: the potions the mod names, each with one effect of its
// own length and strength.
package net.minecraft;

import java.util.List;

/**
 * Each potion holds one effect named after the potion, or none when its duration is 0. The game's
 * potions refer to registered status effects instead.
 */
public final class class_1847 {
    public static final class_6880<class_1842> field_8969 = register("potion_8969", 3600, 0);
    public static final class_6880<class_1842> field_8977 = register("potion_8977", 1800, 1);
    public static final class_6880<class_1842> field_8978 = register("potion_8978", 9600, 0);
    public static final class_6880<class_1842> field_8980 = register("potion_8980", 3600, 0);
    public static final class_6880<class_1842> field_8981 = register("potion_8981", 1, 1);
    public static final class_6880<class_1842> field_8990 = register("potion_8990", 1800, 0);
    public static final class_6880<class_1842> field_8992 = register("potion_8992", 3600, 0);
    public static final class_6880<class_1842> field_8993 = register("potion_8993", 1800, 1);
    public static final class_6880<class_1842> field_9005 = register("potion_9005", 0, 0);

    private class_1847() {}

    private static class_6880<class_1842> register(String name, int duration, int amplifier) {
        List<class_1293> effects = duration > 0 ? List.of(new class_1293("effect_" + name, duration, amplifier)) : List.of();
        class_1842 p = class_2378.method_10230(class_7923.POTIONS, class_2960.method_60655("minecraft", name),
                new class_1842(name, effects));
        return class_7923.POTIONS.holder(p);
    }
}
