// Stand-in for the game's class_7298: a creature that takes an item from the hand.
package net.minecraft;

public class class_7298 extends class_1297 {
    public class_7298(class_1937 world) {
        super(world);
    }
}
