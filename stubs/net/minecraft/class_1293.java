// Stand-in for the game's class_1293: one effect of a potion, with its strength and length.
package net.minecraft;

public record class_1293(String effect, int duration, int amplifier) {
    public int method_5584() { return duration; }

    public int method_5578() { return amplifier; }
}
