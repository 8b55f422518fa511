// Stand-in for the game's class_9636: the enchantment tags the mod reads.
package net.minecraft;

public final class class_9636 {
    public static final class_6862<class_1887> field_51551 =
            class_6862.of(class_7924.field_41265, class_2960.method_60655("minecraft", "tag_51551"));
    public static final class_6862<class_1887> field_51557 =
            class_6862.of(class_7924.field_41265, class_2960.method_60655("minecraft", "tag_51557"));

    private class_9636() {}
}
