// Stand-in for the game's class_290: the vertex layouts the mod uses.
package net.minecraft;

public final class class_290 {
    public static final class_293 field_1575 = new class_293();

    private class_290() {}
}
