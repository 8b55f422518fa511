// Stand-in for the game's class_276: the frame being drawn into, with its size.
package net.minecraft;

public record class_276(int width, int height) {}
