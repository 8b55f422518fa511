// Stand-in for the game's class_1041: the window, its size in pixels and the GUI scale.
package net.minecraft;

public final class class_1041 {
    private final int width;
    private final int height;
    private final double scale;

    public class_1041(int width, int height, double scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public int method_4480() { return width; }

    public int method_4507() { return height; }

    public int method_4489() { return width; }

    public int method_4506() { return height; }

    public double method_4495() { return scale; }

    public int scaledWidth() { return (int) Math.ceil(width / scale); }

    public int scaledHeight() { return (int) Math.ceil(height / scale); }
}
