// Stand-in for the game's class_7706: the keys of the creative inventory's tabs.
package net.minecraft;

public final class class_7706 {
    public static final class_5321<class_1761> field_41060 = class_5321.of(
            class_5321.ofRegistry(class_2960.parse("item_group")), class_2960.parse("group_41060"));

    private class_7706() {}
}
