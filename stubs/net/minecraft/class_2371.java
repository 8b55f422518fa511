// Stand-in for the game's class_2371: a fixed or growable list whose empty slots hold a default.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class class_2371<E> extends AbstractList<E> {
    private final List<E> items;

    private class_2371(List<E> items) {
        this.items = items;
    }

    public static <E> class_2371<E> ofSize(int size, E fill) {
        // Unlike the game, this list can grow and nulls are not rejected.
        return new class_2371<>(new ArrayList<>(Collections.nCopies(size, fill)));
    }

    public static <E> class_2371<E> of() { return new class_2371<>(new ArrayList<>()); }

    @Override
    public E get(int i) { return items.get(i); }

    @Override
    public E set(int i, E e) { return items.set(i, e); }

    @Override
    public void add(int i, E e) { items.add(i, e); }

    @Override
    public int size() { return items.size(); }
}
