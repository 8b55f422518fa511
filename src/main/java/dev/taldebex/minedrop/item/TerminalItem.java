/*
 * Item whose use runs a client-registered open callback on the client side only and returns the
 * held stack unchanged. Its tooltip always gains one styled hint line taken from a translation
 * key. The static hook is shared by every Terminal instance, so whichever code sets it last
 * decides what opens.
 */
package dev.taldebex.minedrop.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

public class TerminalItem extends class_1792 {

    /** Client-only open callback; may be unset. */
    public static Runnable openHook;

    public TerminalItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The level flag is true on the client, so the server never runs the hook, and an unset
        // hook is skipped instead of throwing.
        if (level.field_9236 && openHook != null) {
            openHook.run();
        }
        // The result's boolean is that same client flag, so the two sides report the use
        // differently while both keep the stack.
        return class_1271.method_29237(stack, level.field_9236);
    }

    @Override
    public boolean method_31568() {
        return false;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> lines, class_1836 flag) {
        lines.add(class_2561.method_43471("item.minedrop.terminal.hint")
                .method_27692(class_124.field_1080));
    }
}
