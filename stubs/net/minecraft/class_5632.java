// Stand-in for the game's class_5632: extra data an item tooltip can draw.
package net.minecraft;

public interface class_5632 {}
