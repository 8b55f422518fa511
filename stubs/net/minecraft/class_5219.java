// Stand-in for the game's class_5219: a world's saved properties (its enabled features).
package net.minecraft;

public record class_5219(class_7699 method_45560) {}
