// Stand-in for the game's class_9276: the stacks held in a bundle.
package net.minecraft;

import java.util.List;

public record class_9276(List<class_1799> stacks) {
    public Iterable<class_1799> method_57421() { return stacks; }

    @Override
    public boolean equals(Object o) { return o instanceof class_9276 c && class_1799.listsEqual(stacks, c.stacks); }

    @Override
    public int hashCode() { return stacks.size(); }
}
