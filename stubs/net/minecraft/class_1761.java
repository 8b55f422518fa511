// Stand-in for the game's class_1761: a tab of the creative inventory.
package net.minecraft;

public final class class_1761 {}
