// Stand-in for the game's class_1531: a stand that wears armor.
package net.minecraft;

public class class_1531 extends class_1297 {
    public class_1531(class_1937 world) {
        super(world);
    }
}
