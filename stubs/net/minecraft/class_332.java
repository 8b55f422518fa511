// Stand-in for the game's class_332: what a frame is drawn with. Rendering is not rebuilt:
// draw calls are accepted, and the strings drawn are kept with their GUI positions after the
// pose transform (those outside the active scissor are left out), so a console can show them.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import org.joml.Vector3f;

public class class_332 {
    /** A string as drawn: its left, top, width and height in GUI units. */
    public record Drawn(String text, float x, float y, float width, float height) {}

    public final List<Drawn> texts = new ArrayList<>();
    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertices = new class_4597.class_4598();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public class_332(class_310 client) {
        this.client = client;
    }

    public class_4587 method_51448() { return matrices; }

    public class_4597.class_4598 method_51450() { return vertices; }

    /** Flushes the batched vertices. */
    public void method_51452() {}

    public int method_51421() { return client.method_22683().scaledWidth(); }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {}

    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] r = {x1, y1, x2, y2};
        int[] outer = scissors.peek();
        if (outer != null) r = new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        scissors.push(r);
    }

    public void method_44380() { scissors.poll(); }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return record(font, text.getString(), x, y);
    }

    public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        return record(font, text.string(), x, y);
    }

    private int record(class_327 font, String s, int x, int y) {
        int w = font.method_1727(s);
        if (s.isEmpty()) return x;
        Vector3f a = matrices.method_23760().method_23761().transformPosition(new Vector3f(x, y, 0));
        Vector3f b = matrices.method_23760().method_23761().transformPosition(new Vector3f(x + w, y + class_327.LINE_HEIGHT, 0));
        float left = Math.min(a.x, b.x), top = Math.min(a.y, b.y);
        int[] clip = scissors.peek();
        if (clip == null || (left < clip[2] && Math.max(a.x, b.x) > clip[0] && top < clip[3] && Math.max(a.y, b.y) > clip[1])) {
            texts.add(new Drawn(s, left, top, Math.abs(b.x - a.x), Math.abs(b.y - a.y)));
        }
        return x + w;
    }

    public void method_51427(class_1799 stack, int x, int y) {}

    /** The stack's count, drawn over its slot as the game does. */
    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        if (stack.method_7947() > 1) {
            String count = Integer.toString(stack.method_7947());
            record(font, count, x + 19 - 2 - font.method_1727(count), y + 6 + 3);
        }
    }

    public void method_51437(class_327 font, List<class_2561> lines, Optional<class_5632> data, int x, int y) {
        for (int i = 0; i < lines.size(); i++) record(font, lines.get(i).getString(), x + 12, y - 12 + i * 10);
    }

    public void method_51446(class_327 font, class_1799 stack, int x, int y) {
        method_51437(font, class_437.method_25408(client, stack), stack.method_32347(), x, y);
    }
}
