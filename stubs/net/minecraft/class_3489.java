// Stand-in for the game's class_3489: the item tags the mod prices.
package net.minecraft;

public final class class_3489 {
    public static final class_6862<class_1792> field_15539 = tag("tag_15539");
    public static final class_6862<class_1792> field_15558 = tag("tag_15558");
    public static final class_6862<class_1792> field_15528 = tag("tag_15528");
    public static final class_6862<class_1792> field_20344 = tag("tag_20344");
    public static final class_6862<class_1792> field_42610 = tag("tag_42610");
    public static final class_6862<class_1792> field_41892 = tag("tag_41892");

    private class_3489() {}

    /**
     * Tag ids are tag_ plus the field number, not the game's tag names.
     */
    private static class_6862<class_1792> tag(String path) {
        return class_6862.of(class_7924.field_41197, class_2960.method_60655("minecraft", path));
    }
}
