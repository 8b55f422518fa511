// Stand-in for the game's class_7157: registry access offered to command arguments.
package net.minecraft;

public record class_7157(class_5455 registries) {}
