// Stand-in for the game's class_9288: the stacks held in a container item, slot by slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public record class_9288(List<class_1799> stacks) {
    public static class_9288 method_57493(List<class_1799> stacks) {
        List<class_1799> copy = new ArrayList<>();
        for (class_1799 s : stacks) copy.add(s.method_7972());
        return new class_9288(List.copyOf(copy));
    }

    /** Copies of the non-empty stacks, in slot order. */
    public Iterable<class_1799> method_59714() {
        List<class_1799> out = new ArrayList<>();
        for (class_1799 s : stacks) if (!s.method_7960()) out.add(s.method_7972());
        return out;
    }

    @Override
    public boolean equals(Object o) { return o instanceof class_9288 c && class_1799.listsEqual(stacks, c.stacks); }

    @Override
    public int hashCode() { return stacks.size(); }
}
