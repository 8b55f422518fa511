// Stand-in for the game's class_1144: plays sounds. Sound is not rebuilt: a play is accepted.
package net.minecraft;

public final class class_1144 {
    public void method_4873(class_1109 sound) {}
}
