/*
 * Treats four armor pieces as one item stack. The stack carries a marker in custom data and the
 * pieces in a container component. `create` builds such a stack, `isSet` checks its shape,
 * `pieces` and `withPieces` read and rebuild the contents, and `rewards` expands it into what is
 * actually paid out. Callers detect a set with `isSet` before working on the individual pieces.
 */
package dev.taldebex.minedrop.cases;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_9279;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

/**
 * Комплект брони как одна вещь: стэк с компонентом CONTAINER (4 куска,
 * шлем/кираса/поножи/сапоги) и меткой в кастом-данных.
 */
public final class ArmorSets {

    private ArmorSets() {}

    private static final String MARKER = "MineDropArmorSet";

    /** Представление из четырёх вещей — порядок шлем/кираса/ноги/сапоги. */
    public static class_1799 create(
            String material,
            class_1792 helmet,
            class_1792 chestplate,
            class_1792 leggings,
            class_1792 boots
    ) {
        // The base item here must match the item `isSet` checks for, or created sets would not be
        // recognised.
        class_1799 preview = new class_1799(class_1802.field_8694);

        // метка комплекта
        class_2487 marker = new class_2487();
        // A boolean flag under `MARKER`; `isSet` requires it to be present and true.
        marker.method_10556(MARKER, true);
        preview.method_57379(class_9334.field_49628, class_9279.method_57456(marker));

        // имя — ключ перевода по материалу
        preview.method_57379(class_9334.field_49631, class_2561.method_43471("minedrop.set." + material));

        // The list order becomes the container slot order. `isSet` checks it against the expected
        // slots at the same indices.
        return withPieces(preview, List.of(
                new class_1799(helmet),
                new class_1799(chestplate),
                new class_1799(leggings),
                new class_1799(boots)
        ));
    }

    public static boolean isSet(class_1799 stack) {
        // The cheap checks come first: the stack must be the set's base item and carry a container
        // component.
        if (!stack.method_31574(class_1802.field_8694) || !stack.method_57826(class_9334.field_49622)) {
            return false;
        }
        class_9279 tag = stack.method_57824(class_9334.field_49628);
        // имя тут не проверяем
        if (tag == null || !tag.method_57461().method_10577(MARKER)) {
            return false;
        }
        // Exactly four pieces are required; any other count, including an empty list when the
        // container is missing, is rejected.
        List<class_1799> pieces = pieces(stack);
        if (pieces.size() != 4) return false;
        var need = new class_1738.class_8051[]{
                class_1738.class_8051.field_41934,
                class_1738.class_8051.field_41935,
                class_1738.class_8051.field_41936,
                class_1738.class_8051.field_41937
        };
        for (int i = 0; i < 4; i++) {
            class_1799 piece = pieces.get(i);
            // Each piece must have count 1 and be an armor item whose slot type matches `need[i]`,
            // so swapping two pieces also fails.
            if (piece.method_7947() != 1
                    || !(piece.method_7909() instanceof class_1738 armor)
                    || armor.method_48398() != need[i]) {
                return false;
            }
        }
        return true;
    }

    /** Куски представления — копии непустых слотов по порядку. */
    public static List<class_1799> pieces(class_1799 preview) {
        // A new list is built on each call. Without a container component the result is empty.
        List<class_1799> result = new ArrayList<>(4);
        class_9288 container = preview.method_57824(class_9334.field_49622);
        if (container != null) {
            for (class_1799 piece : container.method_59714()) {
                result.add(piece.method_7972());
            }
        }
        return result;
    }

    /** Пересобрать представление с новыми кусками. */
    public static class_1799 withPieces(class_1799 preview, List<class_1799> pieces) {
        // Works on a copy, so the preview passed in is left unchanged.
        class_1799 copy = preview.method_7972();
        copy.method_57379(class_9334.field_49622, class_9288.method_57493(pieces));
        // комплект светится, если светится хоть один кусок
        copy.method_57379(class_9334.field_49641, pieces.stream().anyMatch(class_1799::method_7958));
        return copy;
    }

    /** Что лежит в выдаче за представление: четыре вещи или одна. */
    public static List<class_1799> rewards(class_1799 stack) {
        // Anything that is not a valid set is paid out as a single copy of itself.
        if (!isSet(stack)) return List.of(stack.method_7972());
        // количество каждого куска умножается на размер стэка
        List<class_1799> rewards = pieces(stack);
        for (class_1799 piece : rewards) {
            // For example, a set stack of count 3 whose pieces each have count 1 yields four
            // stacks of count 3.
            piece.method_7939(piece.method_7947() * stack.method_7947());
        }
        return rewards;
    }
}
