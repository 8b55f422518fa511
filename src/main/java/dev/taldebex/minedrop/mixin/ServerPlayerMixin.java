/*
 * Server side: when the selected stack is the Terminal, the drop call returns false at its head,
 * so none of the normal drop logic runs.
 */
package dev.taldebex.minedrop.mixin;

import dev.taldebex.minedrop.ModItems;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Refuses to drop the selected Terminal and resyncs the inventory menu. */
@Mixin(class_3222.class)
public abstract class ServerPlayerMixin {
    @Inject(method = "method_37413(Z)Z", at = @At("HEAD"), cancellable = true)
    private void minedrop$keepTerminal(boolean fullStack, CallbackInfoReturnable<Boolean> cir) {
        class_3222 self = (class_3222) (Object) this;
        if (self.method_31548().method_7391().method_31574(ModItems.TERMINAL)) {
            // Pushes the full menu state so a client that already predicted the drop sees the
            // Terminal back in its slot.
            self.field_7512.method_34252();
            cir.setReturnValue(false);
        }
    }
}
