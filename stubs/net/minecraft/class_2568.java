// Stand-in for the game's class_2568: what a text shows when hovered.
package net.minecraft;

public record class_2568(class_2568.class_5247 action, Object value) {
    public enum class_5247 { field_24343 }

    /** An item stack shown on hover. */
    public record class_5249(class_1799 stack) {}
}
