// Stand-in for the game's class_9139: a codec that writes a value into a packet buffer and
// reads it back.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /** A codec from a value-first writer and a reader. */
    static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> writer, Function<B, V> reader) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) { return reader.apply(buf); }

            @Override
            public void encode(B buf, V value) { writer.accept(value, buf); }
        };
    }

    /** A codec for a value that carries no data. */
    static <B, V> class_9139<B, V> method_56431(V instance) {
        // Encoding ignores the value here, whereas the game's unit codec throws when given
        // anything other than its instance.
        return method_56438((v, b) -> {}, b -> instance);
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(
            class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2,
            BiFunction<T1, T2, C> make) {
        return method_56438((v, b) -> {
            c1.encode(b, g1.apply(v));
            c2.encode(b, g2.apply(v));
        }, b -> make.apply(c1.decode(b), c2.decode(b)));
    }

    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(
            class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2,
            class_9139<? super B, T3> c3, Function<C, T3> g3,
            Make3<T1, T2, T3, C> make) {
        return method_56438((v, b) -> {
            c1.encode(b, g1.apply(v));
            c2.encode(b, g2.apply(v));
            c3.encode(b, g3.apply(v));
        }, b -> {
            T1 a = c1.decode(b);
            T2 m = c2.decode(b);
            return make.apply(a, m, c3.decode(b));
        });
    }

    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(
            class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2,
            class_9139<? super B, T3> c3, Function<C, T3> g3,
            class_9139<? super B, T4> c4, Function<C, T4> g4,
            Make4<T1, T2, T3, T4, C> make) {
        return method_56438((v, b) -> {
            c1.encode(b, g1.apply(v));
            c2.encode(b, g2.apply(v));
            c3.encode(b, g3.apply(v));
            c4.encode(b, g4.apply(v));
        }, b -> {
            T1 a = c1.decode(b);
            T2 m = c2.decode(b);
            T3 n = c3.decode(b);
            return make.apply(a, m, n, c4.decode(b));
        });
    }

    /** This codec turned into another one, for example a list of its values. */
    default <O> class_9139<B, O> method_56433(class_9140<B, V, O> f) { return f.apply(this); }

    interface class_9140<B, S, T> {
        class_9139<B, T> apply(class_9139<B, S> codec);
    }

    interface Make3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    interface Make4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }
}
