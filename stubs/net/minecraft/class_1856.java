// Stand-in for the game's class_1856: a recipe ingredient, any one of some items.
package net.minecraft;

import java.util.List;

public final class class_1856 {
    private final List<class_1792> items;

    private class_1856(List<class_1792> items) {
        this.items = items;
    }

    public static class_1856 of(class_1792... items) { return new class_1856(List.of(items)); }

    public boolean method_8103() { return items.isEmpty(); }

    public class_1799[] method_8105() {
        return items.stream().map(class_1799::new).toArray(class_1799[]::new);
    }

    public boolean test(class_1799 stack) { return !stack.method_7960() && items.contains(stack.method_7909()); }
}
