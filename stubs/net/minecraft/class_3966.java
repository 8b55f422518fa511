// Stand-in for the game's class_3966: an entity that was hit.
package net.minecraft;

public record class_3966(class_1297 entity) {}
