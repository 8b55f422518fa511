// Stand-in for the game's class_1863: the server's loaded recipes.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public final class class_1863 {
    private final List<class_8786<?>> recipes;

    public class_1863(List<class_8786<?>> recipes) {
        this.recipes = List.copyOf(recipes);
    }

    public Collection<class_8786<?>> method_8126() { return recipes; }
}
