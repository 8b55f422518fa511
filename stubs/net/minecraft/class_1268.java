// Stand-in for the game's class_1268: the main hand or the off hand.
package net.minecraft;

public enum class_1268 { MAIN_HAND, OFF_HAND }
