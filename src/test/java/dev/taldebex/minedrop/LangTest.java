/*
 * Checks that every translation key the main Java sources write as a string literal has an entry
 * in the English language file. The JSON is loaded as a string map, every .java file under
 * src/main/java is scanned with KEY, and each key the map lacks goes into a set; the test fails
 * with that set as its message.
 */
package dev.taldebex.minedrop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class LangTest {
    /** A whole minedrop. key as a string literal; prefixes end in '.' and system properties are left out. */
    private static final Pattern KEY = Pattern.compile("(?<!getProperty\\()\"(minedrop\\.[a-z0-9_.]*[a-z0-9_])\"");

    @Test
    void everyKeyTheCodeNamesHasAText() throws IOException {
        Map<String, String> lang;
        // Both paths are relative, so they resolve against the working directory and the test has
        // to run from the project root.
        try (Reader r = Files.newBufferedReader(Path.of("src/main/resources/assets/minedrop/lang/en_us.json"))) {
            lang = new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
        }
        // A TreeSet keeps the failure message sorted and lists each missing key once, even when
        // several files name it.
        Set<String> missing = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path p : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                Matcher m = KEY.matcher(Files.readString(p));
                while (m.find()) if (!lang.containsKey(m.group(1))) missing.add(m.group(1));
            }
        }
        assertTrue(missing.isEmpty(), "keys with no text in en_us.json: " + missing);
    }
}
