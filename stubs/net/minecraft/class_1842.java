// Stand-in for the game's class_1842: a potion, a named list of effects.
package net.minecraft;

import java.util.List;

public record class_1842(String name, List<class_1293> effects) {}
