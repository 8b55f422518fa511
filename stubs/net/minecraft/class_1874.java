// Stand-in for the game's class_1874: a furnace recipe, one ingredient to one result.
package net.minecraft;

public abstract class class_1874 extends OneInputRecipe {
    protected class_1874(class_1856 input, class_1799 result) {
        super(input, result);
    }
}
