/*
 * Client side: when the selected stack is the Terminal, the local drop call returns false at its
 * head, so the rest of the client's drop logic never runs. Other stacks drop as usual.
 */
package dev.taldebex.minedrop.mixin.client;

import dev.taldebex.minedrop.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Client side: refuses to drop the selected Terminal. */
@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public abstract class LocalPlayerMixin {
    @Inject(method = "method_7290(Z)Z", at = @At("HEAD"), cancellable = true)
    private void minedrop$keepTerminal(boolean fullStack, CallbackInfoReturnable<Boolean> cir) {
        class_746 self = (class_746) (Object) this;
        if (self.method_31548().method_7391().method_31574(ModItems.TERMINAL)) {
            // False reports that nothing was dropped; unlike the server guard, no menu state is
            // pushed here.
            cir.setReturnValue(false);
        }
    }
}
