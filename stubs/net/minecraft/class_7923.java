// Stand-in for the game's class_7923: the static registries.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197);
    public static final class_2378<class_1842> POTIONS = new class_2378<>(class_7924.POTION);

    private class_7923() {}
}
