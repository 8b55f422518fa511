// Stand-in for the game's built-in data packs: the small, fixed data of the stand-in world
// (item tags, recipes, enchantments and their tags, the enabled features).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1863;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2378;
import net.minecraft.class_5219;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7699;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8786;
import net.minecraft.class_9636;

public record WorldData(class_5455 registries, class_1863 recipes, class_5219 properties) {
    public static WorldData load() {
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

        class_5455 registries = new class_5455().add(class_7923.field_41178).add(class_7923.POTIONS).add(enchantments);
        List<class_8786<?>> recipes = new ArrayList<>();
        return new WorldData(registries, new class_1863(recipes), new class_5219(new class_7699(Set.of("vanilla"))));
    }

    private static void enchant(class_2378<class_1887> registry, class_5321<class_1887> key, int weight, int maxLevel) {
        class_2378.method_10230(registry, key.method_29177(), new class_1887(new class_1887.Definition(weight, maxLevel)));
    }
}
