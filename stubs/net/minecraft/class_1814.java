// Stand-in for the game's class_1814: an item's rarity.
package net.minecraft;

public enum class_1814 { field_8906, field_8907, field_8903, field_8904 }
