package dev.taldebex.minedrop.mixin;

import dev.taldebex.minedrop.ModItems;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Stops the Terminal from ever becoming a dropped item entity. */
@Mixin(class_1657.class)
public abstract class PlayerMixin {

    /** Cancels the drop; on the server a living player gets a copy of the stack back into the inventory if it has room. */
    @Inject(method = "method_7329(Lnet/minecraft/class_1799;ZZ)Lnet/minecraft/class_1542;", at = @At("HEAD"), cancellable = true)
    private void minedrop$noTerminalDrop(class_1799 stack, boolean dropAround, boolean includeName,
            CallbackInfoReturnable<class_1542> cir) {
        // Any other item falls through to the normal drop.
        if (!stack.method_31574(ModItems.TERMINAL)) return;
        class_1657 self = (class_1657) (Object) this;
        // Only a living player on the server gets the stack back. It gets a copy, so the passed
        // stack is never reused. It is only inserted: offer-or-drop would drop it again into this
        // method when the inventory is full. The server's terminal check gives one back once
        // there is room.
        if (!self.method_37908().field_9236 && self.method_5805()) {
            self.method_31548().method_7394(stack.method_7972());
        }
        // A null return means no item entity is created on either side.
        cir.setReturnValue(null);
    }

}
