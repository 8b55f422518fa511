// Stand-in for the game's class_5455: the registries of a running server (static and data-driven).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5455 implements class_7225.class_7874 {
    private final Map<class_5321<?>, class_2378<?>> registries = new HashMap<>();

    public class_5455 add(class_2378<?> registry) {
        registries.put(registry.key(), registry);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> class_2378<T> method_30530(class_5321<? extends class_2378<? extends T>> key) {
        class_2378<?> r = registries.get(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key.method_29177());
        return (class_2378<T>) r;
    }

    @Override
    public <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<T>> key) {
        return method_30530(key);
    }
}
