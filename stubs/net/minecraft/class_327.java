// Stand-in for the game's class_327: text measuring with a fixed advance of 6 GUI units per
// character and lines 9 high, and word wrapping.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_327 {
    public static final int ADVANCE = 6;
    public static final int LINE_HEIGHT = 9;

    public int method_1727(String s) { return s.length() * ADVANCE; }

    public int method_27525(class_2561 text) { return method_1727(text.getString()); }

    /** The longest start of the string that fits the width. */
    public String method_27523(String s, int width) {
        return s.substring(0, Math.min(s.length(), Math.max(0, width / ADVANCE)));
    }

    public class_2561 method_1714(class_2561 text, int width) {
        return class_2561.method_43470(method_27523(text.getString(), width));
    }

    /** Breaks the text into lines of at most the width, between words where possible. */
    public List<class_5481> method_1728(class_2561 text, int width) {
        int max = Math.max(1, width / ADVANCE);
        List<class_5481> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                while (word.length() > max) {
                    if (line.length() > 0) {
                        lines.add(new class_5481(line.toString(), text.method_10866()));
                        line.setLength(0);
                    }
                    lines.add(new class_5481(word.substring(0, max), text.method_10866()));
                    word = word.substring(max);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > max) {
                    lines.add(new class_5481(line.toString(), text.method_10866()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(new class_5481(line.toString(), text.method_10866()));
        }
        return lines;
    }
}
