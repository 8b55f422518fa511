// Stand-in for the game's class_287: a buffer of vertices being built.
package net.minecraft;

import org.joml.Matrix4f;

public final class class_287 implements class_4588 {
    @Override
    public class_4588 method_22918(Matrix4f pose, float x, float y, float z) { return this; }

    /** The finished buffer. */
    public BuiltBuffer method_60800() { return new BuiltBuffer(); }

    public record BuiltBuffer() {}
}
