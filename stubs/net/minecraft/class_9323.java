// Stand-in for the game's class_9323: a read-only map of data components (an item's defaults).
package net.minecraft;

import java.util.Map;

public record class_9323(Map<class_9331<?>, Object> values) {
    public boolean method_57832(class_9331<?> type) { return values.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T get(class_9331<? extends T> type) { return (T) values.get(type); }

    public <T> T method_57830(class_9331<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }
}
