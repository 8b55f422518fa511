// Stand-in for the game's class_309: the keyboard's modifier state and the clipboard.
package net.minecraft;

public final class class_309 {
    public boolean shift;
    public boolean control;
    public String clipboard = "";

    public String method_1460() { return clipboard; }
}
