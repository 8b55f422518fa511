// Stand-in for the game's class_4597: hands out vertex consumers per render layer.
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** Batches vertices until drawn. Rendering is not rebuilt: vertices are accepted and dropped. */
    final class class_4598 implements class_4597, class_4588 {
        @Override
        public class_4588 getBuffer(class_1921 layer) { return this; }

        @Override
        public class_4588 method_22918(Matrix4f pose, float x, float y, float z) { return this; }
    }
}
