// Stand-in for the game's class_1844: the potion a bottle holds.
package net.minecraft;

/**
 * Holds only a potion, unlike the game's record, which also has a custom colour and custom effects
 * that method_57397 would include.
 */
public record class_1844(class_6880<class_1842> potion) {
    public static class_1799 method_57400(class_1792 item, class_6880<class_1842> potion) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49651, new class_1844(potion));
        return stack;
    }

    public Iterable<class_1293> method_57397() { return potion.comp_349().effects(); }

    static class_1844 of(String id) {
        class_1842 p = class_7923.POTIONS.get(class_2960.parse(id));
        return new class_1844(class_7923.POTIONS.holder(p));
    }
}
