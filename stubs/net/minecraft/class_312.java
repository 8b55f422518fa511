// Stand-in for the game's class_312: the mouse cursor, in window pixels.
package net.minecraft;

public final class class_312 {
    public double x;
    public double y;

    public double method_1603() { return x; }

    public double method_1604() { return y; }
}
