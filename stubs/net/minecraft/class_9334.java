// Stand-in for the game's class_9334: the data components that the mod reads or writes, and
// the damage that wear is priced from.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class class_9334 {
    static final Map<String, class_9331<?>> BY_ID = new LinkedHashMap<>();

    public static final class_9331<class_9279> field_49628 = register("custom_data",
            c -> c.method_57461(), (e, r) -> class_9279.method_57456((class_2487) e));
    public static final class_9331<class_2561> field_49631 = register("custom_name",
            class_8824::toNbt, (e, r) -> class_8824.fromNbt(e));
    public static final class_9331<Boolean> field_49641 = register("enchantment_glint_override",
            b -> new class_2520.Value(class_2520.BYTE, (byte) (b ? 1 : 0)),
            (e, r) -> ((Number) ((class_2520.Value) e).value()).byteValue() != 0);
    public static final class_9331<class_9304> ENCHANTMENTS = register("enchantments",
            class_9304::toNbt, class_9304::fromNbt);
    public static final class_9331<class_9304> field_49643 = register("stored_enchantments",
            class_9304::toNbt, class_9304::fromNbt);
    /**
     * Only the potion id is written, so custom colour and effects are lost; the game's component
     * saves those too.
     */
    public static final class_9331<class_1844> field_49651 = register("potion_contents",
            p -> new class_2520.Value(class_2520.STRING, class_7923.POTIONS.method_10221(p.potion().comp_349()).toString()),
            (e, r) -> class_1844.of((String) ((class_2520.Value) e).value()));
    public static final class_9331<class_9288> field_49622 = register("container",
            c -> class_1799.listToNbt(c.stacks()), (e, r) -> new class_9288(class_1799.listFromNbt(e, r)));
    public static final class_9331<class_9276> field_49650 = register("bundle_contents",
            c -> class_1799.listToNbt(c.stacks()), (e, r) -> new class_9276(class_1799.listFromNbt(e, r)));
    /**
     * The enum constant's name is stored, where the game's codec uses the lowercase rarity id.
     */
    public static final class_9331<class_1814> field_50073 = register("rarity",
            v -> new class_2520.Value(class_2520.STRING, v.name()),
            (e, r) -> class_1814.valueOf((String) ((class_2520.Value) e).value()));
    public static final class_9331<Boolean> field_52175 = register("component_52175",
            b -> new class_2520.Value(class_2520.BYTE, (byte) 1), (e, r) -> true);
    public static final class_9331<Integer> DAMAGE = register("damage",
            v -> new class_2520.Value(class_2520.INT, v), (e, r) -> (Integer) ((class_2520.Value) e).value());

    private class_9334() {}

    private static <T> class_9331<T> register(String id, Function<T, class_2520> encode,
                                              BiFunction<class_2520, class_7225.class_7874, T> decode) {
        class_9331<T> type = new class_9331<>(id, encode, decode);
        BY_ID.put(id, type);
        return type;
    }
}
