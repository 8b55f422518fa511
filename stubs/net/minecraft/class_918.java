// Stand-in for the game's class_918: the item renderer's enchantment glint texture.
package net.minecraft;

public final class class_918 {
    public static final class_2960 field_43087 = class_2960.method_60656("textures/misc/enchanted_glint_item.png");

    private class_918() {}
}
