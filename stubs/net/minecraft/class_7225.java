// Stand-in for the game's class_7225: read access to registries.
package net.minecraft;

public interface class_7225<T> {
    /** Lookup of one registry's holders by key. */
    interface class_7226<T> extends class_7225<T> {
        class_6880.class_6883<T> method_46747(class_5321<T> key);
    }

    /** Lookup of every registry by its key. */
    interface class_7874 {
        <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<T>> key);
    }
}
