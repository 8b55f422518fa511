// Stand-in for the game's class_1533: a frame that holds an item.
package net.minecraft;

public class class_1533 extends class_1297 {
    public class_1533(class_1937 world) {
        super(world);
    }
}
