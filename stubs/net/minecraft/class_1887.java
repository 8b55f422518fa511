// Stand-in for the game's class_1887: an enchantment, with its definition (weight, top level).
package net.minecraft;

public record class_1887(class_1887.Definition comp_2687) {
    public record Definition(int comp_2508, int maxLevel) {}
}
