package dev.taldebex.minedrop.mixin;

import dev.taldebex.minedrop.ModItems;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels throwing the Terminal out of a menu, from the cursor or from a slot. */
@Mixin(class_1703.class)
public abstract class AbstractContainerMenuMixin {
    /**
     * Injected at HEAD, so cancelling stops the click before any stack moves.
     */
    @Inject(method = "method_30010", at = @At("HEAD"), cancellable = true)
    private void minedrop$guardTerminal(int slotId, int button, class_1713 type, class_1657 player, CallbackInfo ci) {
        class_1703 self = (class_1703) (Object) this;
        boolean block = false;
        // Slot id -999 means a click outside the window, which throws whatever is on the cursor.
        if (slotId == -999 && self.method_34255().method_31574(ModItems.TERMINAL)) {
            block = true; // throwing from the cursor
        }
        // The bounds check skips negative or out-of-range ids before the slot list is read.
        if (type == class_1713.field_7795 && slotId >= 0 && slotId < self.field_7761.size()
                && self.field_7761.get(slotId).method_7677().method_31574(ModItems.TERMINAL)) {
            block = true; // throw from a slot
        }
        if (block) {
            ci.cancel();
            // push the full state so the client's predicted slot change gets reverted
            if (player instanceof class_3222) {
                self.method_34252();
            }
        }
    }
}
