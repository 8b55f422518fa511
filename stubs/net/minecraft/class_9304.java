// Stand-in for the game's class_9304: enchantments with their levels, applied or stored.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Set;

public final class class_9304 {
    public static final class_9304 EMPTY = new class_9304(new Object2IntOpenHashMap<>());

    private final Object2IntOpenHashMap<class_6880<class_1887>> levels;

    class_9304(Object2IntOpenHashMap<class_6880<class_1887>> levels) {
        this.levels = levels;
    }

    /**
     * Any level is taken here; the game's enchantment component throws on a level below 0 or above
     * 255.
     */
    public class_9304 with(class_6880<class_1887> enchantment, int level) {
        Object2IntOpenHashMap<class_6880<class_1887>> copy = new Object2IntOpenHashMap<>(levels);
        copy.put(enchantment, level);
        return new class_9304(copy);
    }

    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return levels.object2IntEntrySet(); }

    public boolean isEmpty() { return levels.isEmpty(); }

    static class_2520 toNbt(class_9304 e) {
        class_2487 c = new class_2487();
        e.levels.forEach((h, l) -> c.method_10569(h.method_40230().orElseThrow().method_29177().toString(), l));
        return c;
    }

    static class_9304 fromNbt(class_2520 e, class_7225.class_7874 registries) {
        class_9304 out = EMPTY;
        class_2487 c = (class_2487) e;
        class_7225.class_7226<class_1887> reg = registries.method_46762(class_7924.field_41265);
        for (String id : c.method_10541()) {
            out = out.with(reg.method_46747(class_5321.of(class_7924.field_41265, class_2960.parse(id))),
                    c.method_10550(id));
        }
        return out;
    }

    @Override
    public boolean equals(Object o) { return o instanceof class_9304 e && levels.equals(e.levels); }

    @Override
    public int hashCode() { return levels.hashCode(); }
}
