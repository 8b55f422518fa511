// Stand-in for the game's class_757: the shader programs the mod picks.
package net.minecraft;

public final class class_757 {
    private class_757() {}

    public static Object method_34543() { return "position_tex_color"; }
}
