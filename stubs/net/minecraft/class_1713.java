// Stand-in for the game's class_1713: the kind of a click in a menu.
package net.minecraft;

public enum class_1713 {
    PICKUP,
    /** Throws the clicked slot's stack (button 1: all of it). */
    field_7795
}
