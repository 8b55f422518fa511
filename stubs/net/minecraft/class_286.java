// Stand-in for the game's class_286: draws a finished buffer. Rendering is not rebuilt.
package net.minecraft;

public final class class_286 {
    private class_286() {}

    public static void method_43433(class_287.BuiltBuffer buffer) {}
}
