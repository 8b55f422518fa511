// Stand-in for the game's class_4588: where vertices are written. Rendering is not rebuilt, so
// vertices are accepted and dropped.
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
    class_4588 method_22918(Matrix4f pose, float x, float y, float z);

    default class_4588 method_39415(int argb) { return this; }

    default class_4588 method_22913(float u, float v) { return this; }

    default class_4588 method_22915(float r, float g, float b, float a) { return this; }
}
