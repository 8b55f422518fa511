// Stand-in for the game's class_2561: a text, literal or translatable, with a style and siblings.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) { return new class_5250(text, null, new Object[0]); }

    static class_5250 method_43471(String key) { return new class_5250(null, key, new Object[0]); }

    static class_5250 method_43469(String key, Object... args) { return new class_5250(null, key, args.clone()); }

    static class_5250 method_43473() { return method_43470(""); }

    /** The plain string, translations resolved. */
    String getString();

    class_2583 method_10866();

    class_5250 method_27661();

}
