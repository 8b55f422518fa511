// Stand-in for the game's recipes with one ingredient and one result (furnace, stonecutter).
package net.minecraft;

public abstract class OneInputRecipe implements class_1860<Object> {
    private final class_1856 input;
    private final class_1799 result;

    protected OneInputRecipe(class_1856 input, class_1799 result) {
        this.input = input;
        this.result = result;
    }

    @Override
    public class_1799 method_8110(class_7225.class_7874 registries) { return result.method_7972(); }

    @Override
    public class_2371<class_1856> method_8117() {
        class_2371<class_1856> l = class_2371.of();
        l.add(input);
        return l;
    }
}
