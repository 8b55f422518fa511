// Stand-in for the game's built-in data packs: the small, fixed data of the stand-in world
// (item tags, recipes, enchantments and their tags, the enabled features).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1863;
import net.minecraft.class_1874;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2371;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_3955;
import net.minecraft.class_3972;
import net.minecraft.class_5219;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7225;
import net.minecraft.class_7699;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8060;
import net.minecraft.class_8786;
import net.minecraft.class_9636;

public record WorldData(class_5455 registries, class_1863 recipes, class_5219 properties) {
    private static final List<class_1792> DIAMOND_SET = List.of(class_1802.field_8805, class_1802.field_8058,
            class_1802.field_8348, class_1802.field_8285);
    private static final List<class_1792> NETHERITE_SET = List.of(class_1802.field_22027, class_1802.field_22028,
            class_1802.field_22029, class_1802.field_22030);
    private static boolean itemsTagged;

    /**
     * Each call builds new registries and recipes from fixed values, with nine enchantments and
     * eighteen recipes; the game loads them from its data packs, which hold many more.
     */
    public static WorldData load() {
        tagItems();
        class_2378<class_1887> enchantments = new class_2378<>(class_7924.field_41265);
        enchant(enchantments, class_1893.field_9101, 2, 1);
        enchant(enchantments, class_1893.field_9110, 5, 3);
        enchant(enchantments, class_1893.field_9111, 10, 4);
        enchant(enchantments, class_1893.field_9118, 5, 5);
        enchant(enchantments, class_1893.field_9119, 5, 3);
        enchant(enchantments, class_1893.field_9129, 10, 4);
        enchant(enchantments, class_1893.field_9130, 2, 3);
        enchant(enchantments, class_1893.field_9131, 10, 5);
        enchant(enchantments, class_1893.field_38223, 1, 3);
        enchantments.tag(class_9636.field_51551, enchantments.get(class_1893.field_38223.method_29177()));
        enchantments.tag(class_9636.field_51557, enchantments.get(class_1893.field_9101.method_29177()));

        // Only three registries are present, where the game's registry set holds many.
        class_5455 registries = new class_5455().add(class_7923.field_41178).add(class_7923.POTIONS)
                .add(enchantments);
        return new WorldData(registries, new class_1863(recipeList()),
                new class_5219(new class_7699(Set.of("vanilla"))));
    }

    /** Item tags live on the static item registry, so they are put there once per run. */
    private static synchronized void tagItems() {
        if (itemsTagged) return;
        itemsTagged = true;
        class_2378<class_1792> items = class_7923.field_41178;
        items.tag(class_3489.field_15539, class_1802.field_8118, class_1802.field_17535, class_1802.field_42692,
                class_1802.field_8407);
        items.tag(class_3489.field_15558, class_1802.field_8583, class_1802.field_8125, class_1802.field_8170);
        items.tag(class_3489.field_15528, class_1802.field_23837, class_1802.field_20395, class_1802.field_8260,
                class_1802.field_27071);
        items.tag(class_3489.field_20344, class_1802.field_8880, class_1802.field_8491, class_1802.field_8324);
        items.tag(class_3489.field_42610, class_1802.field_8449, class_1802.field_43194, class_1802.field_8045);
        items.tag(class_3489.field_41892, class_1802.field_8494, class_1802.field_49817, class_1802.field_49818,
                class_1802.field_41949);
    }

    private static List<class_8786<?>> recipeList() {
        List<class_8786<?>> r = new ArrayList<>();
        craft(r, new class_1799(class_1802.field_8603), nine(class_1802.field_8477));
        craft(r, new class_1799(class_1802.field_22020), four(class_1802.field_22021));
        craft(r, new class_1799(class_1802.field_22018), nine(class_1802.field_22020));
        for (class_1792 piece : DIAMOND_SET) craft(r, new class_1799(piece), four(class_1802.field_8477));
        craft(r, new class_1799(class_1802.field_8550),
                List.of(class_1802.field_8620, class_1802.field_8620, class_1802.field_8620));
        // the filled bucket hands its bucket back, so only the rest of its price counts
        craft(r, new class_1799(class_1802.field_8071),
                List.of(class_1802.field_8103, class_1802.field_8279, class_1802.field_8279));
        // kept out of the recipe book: the mod ignores it
        add(r, "special_item_8603", new Crafting(ingredients(List.of(class_1802.field_8477)),
                new class_1799(class_1802.field_8603), true));

        add(r, "smelt_item_8620", new Smelting(class_1856.of(class_1802.field_33400),
                new class_1799(class_1802.field_8620)));
        add(r, "smelt_item_8280", new Smelting(class_1856.of(class_1802.field_8118),
                new class_1799(class_1802.field_8280)));

        add(r, "cut_item_20390", new Cutting(class_1856.of(class_1802.field_8260),
                new class_1799(class_1802.field_20390)));
        add(r, "cut_item_27064", new Cutting(class_1856.of(class_1802.field_23837),
                new class_1799(class_1802.field_27064, 2)));

        // each diamond set piece becomes the netherite piece of the same slot (ArmorSets' order)
        for (int i = 0; i < 4; i++) {
            class_1792 to = NETHERITE_SET.get(i);
            add(r, "smith_" + to, new Smithing(class_1856.of(class_1802.field_41946),
                    class_1856.of(DIAMOND_SET.get(i)), class_1856.of(class_1802.field_22020),
                    new class_1799(to)));
        }
        return r;
    }

    private static List<class_1792> four(class_1792 item) { return Collections.nCopies(4, item); }

    private static List<class_1792> nine(class_1792 item) { return Collections.nCopies(9, item); }

    /**
     * Every crafting recipe here is a shapeless ingredient list, while the game also has shaped
     * recipes that this stub does not model.
     */
    private static void craft(List<class_8786<?>> recipes, class_1799 result, List<class_1792> inputs) {
        add(recipes, "craft_" + result.method_7909(), new Crafting(ingredients(inputs), result, false));
    }

    private static void add(List<class_8786<?>> recipes, String path, class_1860<?> recipe) {
        recipes.add(new class_8786<>(class_2960.method_60655("minecraft", path), recipe));
    }

    private static class_2371<class_1856> ingredients(List<class_1792> items) {
        class_2371<class_1856> l = class_2371.of();
        for (class_1792 item : items) l.add(class_1856.of(item));
        return l;
    }

    private static void enchant(class_2378<class_1887> registry, class_5321<class_1887> key, int weight, int maxLevel) {
        // Only weight and maximum level are set; the game's enchantment definition also carries
        // supported items, costs, anvil cost and equipment slots.
        class_2378.method_10230(registry, key.method_29177(), new class_1887(new class_1887.Definition(weight, maxLevel)));
    }

    /** A shapeless crafting recipe; special ones stay out of the recipe book. */
    record Crafting(class_2371<class_1856> inputs, class_1799 result, boolean special) implements class_3955 {
        @Override
        public boolean method_8118() { return special; }

        @Override
        public class_1799 method_8110(class_7225.class_7874 registries) { return result.method_7972(); }

        @Override
        public class_2371<class_1856> method_8117() { return inputs; }
    }

    static final class Smelting extends class_1874 {
        /**
         * Only an input and a result are given; the game's cooking recipes also have a group, a
         * category, experience and a cooking time.
         */
        Smelting(class_1856 input, class_1799 result) { super(input, result); }
    }

    static final class Cutting extends class_3972 {
        Cutting(class_1856 input, class_1799 result) { super(input, result); }
    }

    /** A smithing recipe that turns a base into the result, given a template and an addition. */
    record Smithing(class_1856 template, class_1856 base, class_1856 addition, class_1799 result)
            implements class_8060 {
        @Override
        public boolean method_48453(class_1799 stack) { return template.test(stack); }

        @Override
        public boolean method_48454(class_1799 stack) { return base.test(stack); }

        @Override
        public boolean method_30029(class_1799 stack) { return addition.test(stack); }

        @Override
        public class_1799 method_8110(class_7225.class_7874 registries) { return result.method_7972(); }
    }
}
