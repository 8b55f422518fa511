// Stand-in for the game's class_1661: a player's inventory, 36 main slots (0-8 the hotbar),
// 4 armor slots and the off hand, numbered 0-35, 36-39 and 40.
package net.minecraft;

public class class_1661 implements class_1263 {
    public final class_2371<class_1799> field_7547 = class_2371.ofSize(36, class_1799.field_8037);
    public final class_2371<class_1799> armor = class_2371.ofSize(4, class_1799.field_8037);
    public final class_2371<class_1799> field_7544 = class_2371.ofSize(1, class_1799.field_8037);
    public int field_7545;
    public final class_1657 player;

    public class_1661(class_1657 player) {
        this.player = player;
    }

    @Override
    public int method_5439() { return 41; }

    @Override
    public class_1799 method_5438(int slot) {
        if (slot < 0 || slot >= 41) return class_1799.field_8037;
        return slot < 36 ? field_7547.get(slot) : slot < 40 ? armor.get(slot - 36) : field_7544.get(0);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 36) field_7547.set(slot, stack);
        else if (slot < 40) armor.set(slot - 36, stack);
        else field_7544.set(0, stack);
    }

    @Override
    public void method_5431() {}

    public class_1799 method_7391() {
        return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    /** The first empty main slot, or -1. */
    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) if (field_7547.get(i).method_7960()) return i;
        return -1;
    }

    /**
     * Puts as much of the stack as fits, shrinking it: first onto matching stacks (selected slot,
     * off hand, then the main slots), then into empty main slots. True when anything went in.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        int before = stack.method_7947();
        int[] order = new int[38];
        order[0] = field_7545;
        order[1] = 40;
        for (int i = 0; i < 36; i++) order[i + 2] = i;
        for (int slot : order) {
            class_1799 st = method_5438(slot);
            if (stack.method_7960()) break;
            if (!st.method_7960() && class_1799.method_31577(st, stack) && st.method_7947() < st.method_7914()) {
                int move = Math.min(stack.method_7947(), st.method_7914() - st.method_7947());
                st.method_7933(move);
                stack.method_7934(move);
            }
        }
        while (!stack.method_7960()) {
            int free = method_7376();
            if (free < 0) break;
            int move = Math.min(stack.method_7947(), stack.method_7914());
            method_5447(free, stack.method_46651(move));
            stack.method_7934(move);
        }
        return stack.method_7947() < before;
    }

    /** Inserts the stack and drops what does not fit. */
    public void method_7398(class_1799 stack) {
        method_7394(stack);
        if (!stack.method_7960()) player.method_7329(stack, false, true);
    }

    /** Drops every stack, as on death. */
    public void method_7388() {
        for (class_2371<class_1799> list : java.util.List.of(field_7547, armor, field_7544)) {
            for (int i = 0; i < list.size(); i++) {
                class_1799 st = list.get(i);
                if (!st.method_7960()) {
                    player.method_7329(st, true, false);
                    list.set(i, class_1799.field_8037);
                }
            }
        }
    }

    /** Takes one item, or the whole stack, out of the selected slot. */
    public class_1799 removeSelected(boolean entireStack) {
        class_1799 st = method_7391();
        if (st.method_7960()) return class_1799.field_8037;
        int n = entireStack ? st.method_7947() : 1;
        class_1799 out = st.method_46651(n);
        st.method_7934(n);
        if (st.method_7960()) field_7547.set(field_7545, class_1799.field_8037);
        return out;
    }
}
