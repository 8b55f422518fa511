// Stand-in for the game's class_8168: a block kind that takes an item from the hand.
package net.minecraft;

public class class_8168 extends class_2248 {}
