// Stand-in for the game's class_7924: the keys of the registries.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.ofRegistry(class_2960.parse("item"));
    public static final class_5321<class_2378<class_1887>> field_41265 = class_5321.ofRegistry(class_2960.parse("enchantment"));
    public static final class_5321<class_2378<class_1842>> POTION = class_5321.ofRegistry(class_2960.parse("potion"));

    private class_7924() {}
}
