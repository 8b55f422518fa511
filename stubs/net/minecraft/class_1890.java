// Stand-in for the game's class_1890. The enchanting table's logic is not rebuilt: a stack gets
// one enchantment drawn by weight from the registry, at a level that grows with the power; an
// item without durability (a book) becomes an enchanted book holding it.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public final class class_1890 {
    private class_1890() {}

    public static class_1799 method_60133(class_5819 random, class_1799 stack, int power,
                                          class_5455 registries, Optional<?> provider) {
        List<class_6880.class_6883<class_1887>> all =
                registries.<class_1887>method_30530(class_7924.field_41265).method_40270().toList();
        int total = 0;
        for (var h : all) total += h.comp_349().comp_2687().comp_2508();
        if (total <= 0) return stack;
        int r = random.method_43048(total);
        class_6880.class_6883<class_1887> pick = all.get(all.size() - 1);
        for (var h : all) {
            r -= h.comp_349().comp_2687().comp_2508();
            if (r < 0) {
                pick = h;
                break;
            }
        }
        int max = pick.comp_349().comp_2687().maxLevel();
        int level = Math.max(1, Math.min(max, 1 + power * max / 30));
        if (!stack.method_7963()) {
            return class_1772.method_7808(new class_1889(pick, level)).method_46651(stack.method_7947());
        }
        class_1799 out = stack.method_7972();
        out.method_57379(class_9334.ENCHANTMENTS, out.method_58657().with(pick, level));
        return out;
    }
}
