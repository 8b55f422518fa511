// Stand-in for the game's class_1747: an item that places a block.
package net.minecraft;

public class class_1747 extends class_1792 {
    public class_1747(class_1793 settings) {
        super(settings);
    }
}
