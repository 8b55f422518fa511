// Stand-in for the game's class_1792: a kind of item, with the properties its settings give.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds an item's fixed properties once from its settings: a positive maxDamage forces a stack
 * size of 1 and makes the item enchantable, and the settings' rarity is always stored as a
 * component.
 */
public class class_1792 {
    private final int maxCount;
    private final int maxDamage;
    private final class_1792 remainder;
    private final boolean enchantable;
    private final Set<String> features;
    private final class_9323 components;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxDamage > 0 ? 1 : settings.maxCount;
        this.maxDamage = settings.maxDamage;
        this.remainder = settings.remainder;
        this.enchantable = settings.enchantable || settings.maxDamage > 0;
        this.features = Set.copyOf(settings.features);
        Map<class_9331<?>, Object> c = new HashMap<>(settings.components);
        c.put(class_9334.field_50073, settings.rarity);
        this.components = new class_9323(Map.copyOf(c));
    }

    public class_9323 method_57347() { return components; }

    public int maxCount() { return maxCount; }

    public int maxDamage() { return maxDamage; }

    public boolean enchantable() { return enchantable; }

    public class_1792 method_7858() { return remainder; }

    public boolean method_45382(class_7699 enabled) { return enabled.flags().containsAll(features); }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        return class_1271.pass(player.method_5998(hand));
    }

    /** Whether a stack of this item may sit inside a container item. */
    public boolean method_31568() { return true; }

    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> lines, class_1836 type) {}

    public String translationKey() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.namespace() + "." + id.method_12832().replace('/', '.');
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? super.toString() : id.method_12832();
    }

    /** Settings that a new item is built from. */
    public static class class_1793 {
        int maxCount = 64;
        int maxDamage;
        class_1814 rarity = class_1814.field_8906;
        class_1792 remainder;
        boolean enchantable;
        final Set<String> features = new java.util.HashSet<>();
        final Map<class_9331<?>, Object> components = new HashMap<>();

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_7894(class_1814 rarity) {
            this.rarity = rarity;
            return this;
        }

        /**
         * Returns the settings unchanged, unlike the game, where this makes the item fireproof so
         * that its dropped stacks survive fire and lava.
         */
        public class_1793 method_24359() { return this; }

        public class_1793 maxDamage(int maxDamage) {
            this.maxDamage = maxDamage;
            return this;
        }

        public class_1793 remainder(class_1792 remainder) {
            this.remainder = remainder;
            return this;
        }

        public class_1793 enchantable() {
            this.enchantable = true;
            return this;
        }

        public class_1793 requires(String feature) {
            features.add(feature);
            return this;
        }

        public <T> class_1793 component(class_9331<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }

    /** What a tooltip is built with. */
    public interface class_9635 {
        class_9635 DEFAULT = new class_9635() {};
    }
}
