// Stand-in for the game's class_1893: the keys of the enchantments the mod names.
package net.minecraft;

/**
 * Each path is built from the field's number; the game's keys use the enchantments' real names.
 */
public final class class_1893 {
    public static final class_5321<class_1887> field_9101 = key("enchantment_9101");
    public static final class_5321<class_1887> field_9110 = key("enchantment_9110");
    public static final class_5321<class_1887> field_9111 = key("enchantment_9111");
    public static final class_5321<class_1887> field_9118 = key("enchantment_9118");
    public static final class_5321<class_1887> field_9119 = key("enchantment_9119");
    public static final class_5321<class_1887> field_9129 = key("enchantment_9129");
    public static final class_5321<class_1887> field_9130 = key("enchantment_9130");
    public static final class_5321<class_1887> field_9131 = key("enchantment_9131");
    public static final class_5321<class_1887> field_38223 = key("enchantment_38223");

    private class_1893() {}

    private static class_5321<class_1887> key(String path) {
        return class_5321.of(class_7924.field_41265, class_2960.method_60655("minecraft", path));
    }
}
