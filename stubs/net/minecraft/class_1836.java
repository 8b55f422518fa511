// Stand-in for the game's class_1836: whether a tooltip is the basic or the advanced one.
package net.minecraft;

public interface class_1836 {
    class_1836 BASIC = new class_1836() {};
}
