// Stand-in for the game's class_8824: texts on the wire, as NBT (content, arguments, style
// colour and formatting, siblings).
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public final class class_8824 {
    public static final class_9139<class_9129, class_2561> field_48540 =
            class_9139.method_56438((t, b) -> b.writeNbt((class_2487) toNbt(t)), b -> fromNbt(b.readNbt()));

    private class_8824() {}

    static class_2520 toNbt(class_2561 text) {
        // Any other text goes as a styleless literal of its string, where the game's codec keeps
        // its content and style.
        class_5250 t = text instanceof class_5250 m ? m : class_2561.method_43470(text.getString());
        class_2487 n = new class_2487();
        if (t.literal != null) {
            n.method_10582("text", t.literal);
        } else {
            n.method_10582("translate", t.key);
            class_2499 with = new class_2499();
            for (Object a : t.args) {
                if (a instanceof class_2561 at) {
                    with.add(toNbt(at));
                } else {
                    class_2487 s = new class_2487();
                    s.method_10582("text", String.valueOf(a));
                    with.add(s);
                }
            }
            n.method_10566("with", with);
        }
        class_2583 st = t.method_10866();
        // Colour is an int and formatting one joined string here; the game writes colour as text
        // and each format as a boolean.
        if (st.color != null) n.method_10569("color", st.color);
        StringBuilder f = new StringBuilder();
        for (class_124 c : st.formatting) f.append(c.name()).append(',');
        if (f.length() > 0) n.method_10582("formatting", f.toString());
        class_2499 extra = new class_2499();
        for (class_2561 s : t.siblings) extra.add(toNbt(s));
        if (!extra.isEmpty()) n.method_10566("extra", extra);
        return n;
    }

    static class_2561 fromNbt(class_2520 e) {
        class_2487 n = (class_2487) e;
        class_5250 t;
        if (n.has("translate")) {
            class_2499 with = n.method_10554("with", class_2520.COMPOUND);
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) args[i] = fromNbt(with.method_10602(i));
            t = class_2561.method_43469(n.method_10558("translate"), args);
        } else {
            t = class_2561.method_43470(n.method_10558("text"));
        }
        Set<class_124> formatting = EnumSet.noneOf(class_124.class);
        for (String f : n.method_10558("formatting").split(",")) if (!f.isEmpty()) formatting.add(class_124.valueOf(f));
        t.setStyle(new class_2583(n.has("color") ? n.method_10550("color") : null, formatting, null, null));
        class_2499 extra = n.method_10554("extra", class_2520.COMPOUND);
        for (int i = 0; i < extra.size(); i++) t.method_10852(fromNbt(extra.method_10602(i)));
        return t;
    }

}
