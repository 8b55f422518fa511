/*
 * Forces the slot's placement check to false for a Terminal whose slot container is not a player
 * inventory. Any other stack, and any slot backed by a player inventory, falls through to the
 * normal check.
 */
package dev.taldebex.minedrop.mixin;

import dev.taldebex.minedrop.ModItems;

import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The Terminal can only be placed in slots backed by the player inventory. */
@Mixin(class_1735.class)
public abstract class SlotMixin {
    @Inject(method = "method_7680", at = @At("HEAD"), cancellable = true)
    private void minedrop$onlyPlayerInventory(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        class_1735 self = (class_1735) (Object) this;
        // The test is on the container's type, so every other container refuses the Terminal even
        // if it would accept the item otherwise.
        if (stack.method_31574(ModItems.TERMINAL) && !(self.field_7871 instanceof class_1661)) {
            cir.setReturnValue(false);
        }
    }
}
