/*
 * Registers the terminal item in a static initializer and adds it to a creative tab. Calling
 * `init()` both hooks the tab and, by loading the class, causes the registration to run.
 */
package dev.taldebex.minedrop;

import dev.taldebex.minedrop.item.TerminalItem;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_2378;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class ModItems {

    /**
     * Registration happens once, when the class is first loaded. `MineDrop` calls
     * `ModItems.init()` first thing, which triggers it.
     */
    public static final class_1792 TERMINAL = class_2378.method_10230(
            class_7923.field_41178,
            MineDrop.id("terminal"),
            new TerminalItem(new class_1792.class_1793()
                    .method_7889(1)
                    .method_7894(class_1814.field_8904)
                    .method_24359()));

    /**
     * Holder class only; no instances.
     */
    private ModItems() {}

    public static void init() {
        // терминал во вкладке креативного инвентаря
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
                .register(e -> e.method_45421(TERMINAL));
    }
}
