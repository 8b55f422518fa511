// Stand-in for the game's class_9331: a kind of data component, with its NBT form so that item
// stacks save and travel with their components.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class class_9331<T> {
    public final String id;
    final Function<T, class_2520> encode;
    final BiFunction<class_2520, class_7225.class_7874, T> decode;

    class_9331(String id, Function<T, class_2520> encode, BiFunction<class_2520, class_7225.class_7874, T> decode) {
        this.id = id;
        this.encode = encode;
        this.decode = decode;
    }

    @Override
    public String toString() { return id; }
}
