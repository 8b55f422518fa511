// Stand-in for the game's class_2378: a registry mapping identifiers to values, with tags.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class class_2378<T> implements Iterable<T>, class_7225.class_7226<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
    private final List<T> byRawId = new ArrayList<>();
    private final Map<T, Integer> rawIds = new IdentityHashMap<>();
    private final Map<class_6862<T>, List<class_6880<T>>> tags = new HashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    /**
     * This stub has no freezing; the game rejects registration into a frozen registry.
     */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        class_6880.class_6883<V> holder = new class_6880.class_6883<>(class_5321.of(registry.key, id), value);
        registry.byId.put(id, holder);
        registry.byValue.put(value, holder);
        registry.rawIds.put(value, registry.byRawId.size());
        registry.byRawId.add(value);
        return value;
    }

    public class_5321<? extends class_2378<T>> key() { return key; }

    public class_2960 method_10221(T value) {
        class_6880.class_6883<T> h = byValue.get(value);
        return h == null ? null : h.method_40237().method_29177();
    }

    public T get(class_2960 id) {
        class_6880.class_6883<T> h = byId.get(id);
        return h == null ? null : h.comp_349();
    }

    public int rawId(T value) { return rawIds.getOrDefault(value, -1); }

    public T byRawId(int rawId) { return rawId >= 0 && rawId < byRawId.size() ? byRawId.get(rawId) : null; }

    public class_6880<T> holder(T value) { return byValue.get(value); }

    /** Puts the given values into a tag. */
    @SafeVarargs
    public final void tag(class_6862<T> tag, T... values) {
        for (T v : values) {
            class_6880.class_6883<T> h = byValue.get(v);
            h.tags.add(tag);
            tags.computeIfAbsent(tag, t -> new ArrayList<>()).add(h);
        }
    }

    public Iterable<class_6880<T>> method_40286(class_6862<T> tag) {
        return List.copyOf(tags.getOrDefault(tag, List.of()));
    }

    public Stream<class_6880.class_6883<T>> method_40270() { return byId.values().stream(); }

    @Override
    public class_6880.class_6883<T> method_46747(class_5321<T> key) {
        class_6880.class_6883<T> h = byId.get(key.method_29177());
        if (h == null) throw new IllegalStateException("Missing key in " + this.key.method_29177() + ": " + key.method_29177());
        return h;
    }

    @Override
    public Iterator<T> iterator() { return List.copyOf(byRawId).iterator(); }
}
