// Stand-in for the game's class_5481: a text flattened for drawing (here its string and style).
package net.minecraft;

public record class_5481(String string, class_2583 style) {}
