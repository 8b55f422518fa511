// Stand-in for the game's class_1788: an item kind that the mod leaves unpriced.
package net.minecraft;

public class class_1788 extends class_1792 {
    public class_1788(class_1793 settings) {
        super(settings);
    }
}
