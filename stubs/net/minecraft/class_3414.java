// Stand-in for the game's class_3414: a sound event.
package net.minecraft;

public record class_3414(class_2960 id) {}
