// Stand-in for the game's class_6860: the resources a data pack reload loaded.
package net.minecraft;

public final class class_6860 {}
