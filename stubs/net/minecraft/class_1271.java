// Stand-in for the game's class_1271: the result of using an item, with the stack it leaves.
package net.minecraft;

public record class_1271<T>(class_1269 result, T value) {
    /** Success; a client-side success swings the hand. */
    public static <T> class_1271<T> method_29237(T value, boolean swingHand) {
        return new class_1271<>(swingHand ? class_1269.SUCCESS : class_1269.CONSUME, value);
    }

    public static <T> class_1271<T> pass(T value) { return new class_1271<>(class_1269.field_5811, value); }
}
