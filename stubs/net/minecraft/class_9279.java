// Stand-in for the game's class_9279: custom NBT data carried by a stack.
package net.minecraft;

public record class_9279(class_2487 nbt) {
    public static class_9279 method_57456(class_2487 nbt) { return new class_9279(nbt); }

    public class_2487 method_57461() { return nbt; }
}
