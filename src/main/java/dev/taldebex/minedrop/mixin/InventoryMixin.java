/*
 * Hides every Terminal from the main and armor lists at the head of the drop-all method and puts
 * each one back at its tail, so the drop loop only sees empty slots there. The head step records
 * list, index and stack in a per-inventory list, and the tail step replays and then empties it.
 * The two injections must run as a pair on the same instance.
 */
package dev.taldebex.minedrop.mixin;

import dev.taldebex.minedrop.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2371;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Takes the Terminal out of the main and armor lists while the inventory is dropped,
 * then puts it back into the same slots.
 */
@Mixin(class_1661.class)
public abstract class InventoryMixin {

    /**
     * Each entry holds the list, the boxed index and the removed stack in that order, which is
     * what the tail casts expect.
     */
    @Unique
    private final List<Object[]> minedrop$kept = new ArrayList<>();

    @Inject(method = "method_7388", at = @At("HEAD"))
    private void minedrop$hideTerminal(CallbackInfo ci) {
        class_1661 inv = (class_1661) (Object) this;
        // Cleared first so leftovers from an earlier call are never restored a second time.
        minedrop$kept.clear();
        minedrop$take(inv.field_7547);
        minedrop$take(inv.field_7544);
    }

    @Inject(method = "method_7388", at = @At("TAIL"))
    private void minedrop$restoreTerminal(CallbackInfo ci) {
        for (Object[] k : minedrop$kept) {
            @SuppressWarnings("unchecked")
            class_2371<class_1799> list = (class_2371<class_1799>) k[0];
            list.set((Integer) k[1], (class_1799) k[2]);
        }
        minedrop$kept.clear();
    }

    @Unique
    private void minedrop$take(class_2371<class_1799> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).method_31574(ModItems.TERMINAL)) {
                minedrop$kept.add(new Object[] { list, i, list.get(i) });
                // The slot now holds the empty stack, so the drop pass finds nothing to throw
                // there.
                list.set(i, class_1799.field_8037);
            }
        }
    }
}
