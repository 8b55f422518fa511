// Stand-in for the game's class_2583: the style of a text (colour, formatting, font, hover).
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, EnumSet.noneOf(class_124.class), null, null);

    public final Integer color;
    public final Set<class_124> formatting;
    public final class_2960 font;
    public final class_2568 hover;

    class_2583(Integer color, Set<class_124> formatting, class_2960 font, class_2568 hover) {
        this.color = color;
        this.formatting = formatting;
        this.font = font;
        this.hover = hover;
    }

    public class_2583 method_36139(int color) { return new class_2583(color, formatting, font, hover); }

    public class_2583 method_10949(class_2568 hover) { return new class_2583(color, formatting, font, hover); }

    public class_2583 method_27704(class_2960 font) { return new class_2583(color, formatting, font, hover); }

    /**
     * Unlike the game's style, where a colour code sets the colour and the reset code clears the
     * style, every code here is only added to the formatting set.
     */
    class_2583 with(class_124 f) {
        Set<class_124> set = EnumSet.noneOf(class_124.class);
        set.addAll(formatting);
        set.add(f);
        return new class_2583(color, set, font, hover);
    }

    /** Fills what this style leaves unset from the other one. */
    class_2583 withParent(class_2583 parent) {
        Set<class_124> set = EnumSet.noneOf(class_124.class);
        set.addAll(parent.formatting);
        set.addAll(formatting);
        return new class_2583(color != null ? color : parent.color, set,
                font != null ? font : parent.font, hover != null ? hover : parent.hover);
    }
}
