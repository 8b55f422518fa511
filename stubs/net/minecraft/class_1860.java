// Stand-in for the game's class_1860: a recipe, with its result and its ingredients.
package net.minecraft;

public interface class_1860<C> {
    /** Recipes kept out of the recipe book. */
    default boolean method_8118() { return false; }

    class_1799 method_8110(class_7225.class_7874 registries);

    default class_2371<class_1856> method_8117() { return class_2371.of(); }
}
