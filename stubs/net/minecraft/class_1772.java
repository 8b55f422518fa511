// Stand-in for the game's class_1772: a book holding stored enchantments.
package net.minecraft;

public class class_1772 extends class_1792 {
    /** The registered book item that method_7808 makes stacks of. */
    static class_1792 book;

    public class_1772(class_1793 settings) {
        super(settings);
        book = this;
    }

    public static class_1799 method_7808(class_1889 entry) {
        class_1799 stack = new class_1799(book);
        stack.method_57379(class_9334.field_49643, class_9304.EMPTY.with(entry.enchantment(), entry.level()));
        return stack;
    }
}
