// Stand-in for the game's language table: every assets/*/lang/en_us.json on the classpath,
// read once. A missing key shows the key, as in the game.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Language {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static Map<String, String> table;

    private Language() {}

    /** Reads the en_us.json of every mod whose fabric.mod.json is on the classpath. */
    static synchronized Map<String, String> table() {
        if (table != null) return table;
        Map<String, String> map = new HashMap<>();
        ClassLoader cl = Language.class.getClassLoader();
        try {
            Enumeration<URL> mods = cl.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                String id;
                try (Reader r = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    id = JsonParser.parseReader(r).getAsJsonObject().get("id").getAsString();
                }
                // Reads en_us only, and only for ids named in a fabric.mod.json, whereas the game
                // reads every namespace and layers the chosen language over en_us.
                Enumeration<URL> langs = cl.getResources("assets/" + id + "/lang/en_us.json");
                while (langs.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(langs.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        read(r, map);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        table = map;
        return map;
    }

    private static void read(Reader r, Map<String, String> map) {
        JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
        o.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
    }

    /** The translation with its %s and %n$s filled; an unknown key or a bad format gives the key. */
    public static String translate(String key, Object[] args) {
        String template = table().get(key);
        if (template == null) return key;
        StringBuilder sb = new StringBuilder();
        Matcher m = ARG.matcher(template);
        int at = 0;
        int next = 0;
        while (m.find()) {
            sb.append(template, at, m.start());
            at = m.end();
            String kind = m.group(2);
            if ("%".equals(kind) && m.group(1) == null) {
                sb.append('%');
                continue;
            }
            // A format other than %s or %%, or an argument index out of range below, gives the key
            // here, whereas the game shows the translation text unfilled.
            if (!"s".equals(kind)) return key;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return key;
            Object a = args[index];
            sb.append(a instanceof class_2561 t ? t.getString() : String.valueOf(a));
        }
        sb.append(template.substring(at));
        return sb.toString();
    }
}
