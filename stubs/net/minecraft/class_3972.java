// Stand-in for the game's class_3972: a cutting (stonecutter) recipe, one ingredient to a result.
package net.minecraft;

public abstract class class_3972 extends OneInputRecipe {
    protected class_3972(class_1856 input, class_1799 result) {
        super(input, result);
    }
}
