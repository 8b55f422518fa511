// Stand-in for the game's class_9135: the basic packet codecs.
package net.minecraft;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

public final class class_9135 {
    public static final class_9139<class_2540, Boolean> field_48547 =
            class_9139.method_56438((v, b) -> b.method_52964(v), class_2540::readBoolean);
    public static final class_9139<class_2540, Integer> field_48550 =
            class_9139.method_56438((v, b) -> b.method_10804(v), class_2540::method_10816);
    public static final class_9139<class_2540, Long> field_48551 =
            class_9139.method_56438((v, b) -> b.method_10791(v), class_2540::method_10792);
    public static final class_9139<class_2540, String> field_48554 =
            class_9139.method_56438((v, b) -> b.method_10814(v), class_2540::method_19772);

    private class_9135() {}

    /** A registry's value sent as its numeric id. */
    public static <T> class_9139<class_9129, T> method_56365(class_5321<? extends class_2378<T>> key) {
        return class_9139.method_56438(
                (v, b) -> b.method_10804(b.registries().<T>method_30530(key).rawId(v)),
                b -> {
                    T v = b.registries().<T>method_30530(key).byRawId(b.method_10816());
                    if (v == null) throw new DecoderException("Unknown registry id");
                    return v;
                });
    }

    /** A list of at most max values, sent as its size and then each value. */
    public static <B extends class_2540, V> class_9139.class_9140<B, V, List<V>> method_58000(int max) {
        return codec -> class_9139.method_56438((list, b) -> {
            if (list.size() > max) throw new io.netty.handler.codec.EncoderException("List too long: " + list.size());
            b.method_10804(list.size());
            for (V v : list) codec.encode(b, v);
        }, b -> {
            int n = b.method_10816();
            if (n < 0 || n > max) throw new DecoderException("List size " + n + " out of 0.." + max);
            List<V> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) out.add(codec.decode(b));
            return out;
        });
    }
}
