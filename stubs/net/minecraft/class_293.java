// Stand-in for the game's class_293: a vertex layout, and how vertices make shapes.
package net.minecraft;

public final class class_293 {
    public enum class_5596 { field_27382 }
}
