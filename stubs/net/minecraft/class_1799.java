// Stand-in for the game's class_1799: a stack of one item with a count and data components.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;

/**
 * A stack keeps its own components in a map that overrides its item's defaults. field_8037 is one
 * shared empty stack that setters leave unchanged. A null or air item, or a count of 0 or less,
 * makes any stack empty.
 */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    /** Carries empty stacks too: a count of 0 stands for the empty stack. */
    public static final class_9139<class_9129, class_1799> field_48349 = new class_9139<>() {
        @Override
        public class_1799 decode(class_9129 buf) {
            if (buf.method_10816() <= 0) return field_8037;
            class_2487 nbt = buf.readNbt();
            return method_57359(buf.registries(), nbt);
        }

        @Override
        public void encode(class_9129 buf, class_1799 stack) {
            if (stack.method_7960()) {
                buf.method_10804(0);
                return;
            }
            // Writes the count and then the whole stack as NBT, unlike the game's codec, which
            // sends the item's registry entry and its component changes.
            buf.method_10804(stack.count);
            buf.writeNbt((class_2487) stack.method_57358(buf.registries()));
        }
    };

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new IdentityHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    public int method_7947() { return method_7960() ? 0 : count; }

    public void method_7939(int count) { if (this != field_8037) this.count = count; }

    public void method_7933(int n) { method_7939(count + n); }

    public void method_7934(int n) { method_7939(count - n); }

    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 copy = method_7972();
        copy.count = count;
        return copy;
    }

    public int method_7914() { return method_7909().maxCount(); }

    public boolean method_31574(class_1792 item) { return method_7909() == item; }

    /** Same item and same components; the counts may differ. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7909() != b.method_7909()) return false;
        if (a.method_7960() && b.method_7960()) return true;
        return a.components.equals(b.components);
    }

    static boolean listsEqual(List<class_1799> a, List<class_1799> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).method_7947() != b.get(i).method_7947() || !method_31577(a.get(i), b.get(i))) return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        if (components.containsKey(type)) return (T) components.get(type);
        return method_7960() ? null : item.method_57347().get(type);
    }

    public boolean method_57826(class_9331<?> type) { return method_57824(type) != null; }

    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        @SuppressWarnings("unchecked")
        T old = (T) components.put(type, value);
        return old;
    }

    public class_9304 method_58657() {
        class_9304 e = method_57824(class_9334.ENCHANTMENTS);
        return e != null ? e : class_9304.EMPTY;
    }

    public boolean method_7923() { return !method_7960() && count == 1 && item.enchantable(); }

    public boolean method_7942() { return !method_58657().isEmpty(); }

    public boolean method_7958() {
        Boolean glint = method_57824(class_9334.field_49641);
        if (glint != null) return glint;
        class_9304 stored = method_57824(class_9334.field_49643);
        return method_7942() || (stored != null && !stored.isEmpty());
    }

    public boolean method_7963() { return !method_7960() && item.maxDamage() > 0; }

    public int method_7936() { return method_7960() ? 0 : item.maxDamage(); }

    public int method_7919() {
        Integer d = method_57824(class_9334.DAMAGE);
        return d == null ? 0 : d;
    }

    /** The stack's name: its custom name, or its item's translated name. */
    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : class_2561.method_43471(method_7909().translationKey());
    }

    /** The name in brackets, showing the stack on hover. */
    public class_2561 method_7954() {
        // Unlike the game, the brackets are not coloured by rarity and a custom name is not
        // italicised.
        return class_2561.method_43470("[").method_10852(method_7964()).method_27693("]")
                .method_27696(class_2583.field_24360.method_10949(new class_2568(class_2568.class_5247.field_24343,
                        new class_2568.class_5249(this))));
    }

    /** Extra tooltip data: the stand-in's items have none. */
    public Optional<class_5632> method_32347() { return Optional.empty(); }

    /** The tooltip as the game builds it: the name, the item's lines, then the tooltip event's. */
    public List<class_2561> getTooltip(class_1792.class_9635 context, class_1836 type) {
        // Unlike the game's tooltip, no lines come from components, attribute modifiers, or the
        // advanced item id and durability.
        List<class_2561> lines = new ArrayList<>();
        lines.add(method_7964());
        if (!method_7960()) item.method_7851(this, context, lines, type);
        ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, type, lines);
        return lines;
    }

    public class_2520 method_57358(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        nbt.method_10569("count", count);
        class_2487 comps = new class_2487();
        components.forEach((type, value) -> comps.method_10566(type.id, encode(type, value)));
        if (!comps.isEmpty()) nbt.method_10566("components", comps);
        return nbt;
    }

    @SuppressWarnings("unchecked")
    private static <T> class_2520 encode(class_9331<T> type, Object value) {
        return type.encode.apply((T) value);
    }

    /** Reads a stack back; an unknown item gives the empty stack. */
    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) {
        class_1792 item = class_7923.field_41178.get(class_2960.parse(nbt.method_10558("id")));
        if (item == null || nbt.method_10550("count") <= 0) return field_8037;
        class_1799 stack = new class_1799(item, nbt.method_10550("count"));
        class_2487 comps = nbt.method_10562("components");
        for (String id : comps.method_10541()) {
            class_9331<?> type = class_9334.BY_ID.get(id);
            if (type != null) stack.components.put(type, type.decode.apply(comps.get(id), registries));
        }
        return stack;
    }

    static class_2520 listToNbt(List<class_1799> stacks) {
        class_2499 list = new class_2499();
        for (class_1799 s : stacks) {
            list.add(s.method_7960() ? new class_2487() : s.method_57358(null));
        }
        return list;
    }

    static List<class_1799> listFromNbt(class_2520 e, class_7225.class_7874 registries) {
        List<class_1799> out = new ArrayList<>();
        class_2499 list = (class_2499) e;
        for (int i = 0; i < list.size(); i++) out.add(method_57359(registries, list.method_10602(i)));
        return out;
    }

    @Override
    public String toString() { return method_7947() + " " + method_7909(); }
}
