package dev.taldebex.minedrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.taldebex.minedrop.cases.Cases;
import dev.taldebex.minedrop.economy.ExchangeRules;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checks en_us.json against the sources: every key the code names has a text, no text is unused,
 * and each text takes exactly the arguments its callers pass.
 */
class LangTest {
    private static final Path SOURCES = Path.of("src/main/java");
    private static final Path LANG = Path.of("src/main/resources/assets/minedrop/lang/en_us.json");
    private static final Pattern KEY = Pattern.compile("(?:minedrop|key|item)\\.[a-z0-9_.]+");
    private static final Pattern CALL = Pattern.compile("(?<![\\w$])(method_43469|method_43471|notice)\\s*\\(");
    /** The game's format pattern, as in the stand-in's Language. */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    /**
     * Calls that take a key from a variable. The notice forwarder is checked through its callers,
     * which the scan reads as notice(..., "key", args...). A new entry here needs its callers
     * checked by hand.
     */
    private static final Set<String> FORWARDERS = Set.of(
            "MineDropServer.java: notice(class_3222 player, boolean error, String key, Object... args)",
            "MineDropServer.java: method_43469(key, args)");

    private static Map<String, String> lang;
    private static Map<String, String> code; // file name -> source with comments blanked
    /** Key, or key prefix ending in '.', -> argument count -> where it is used with that count. */
    private static final Map<String, Map<Integer, List<String>>> uses = new TreeMap<>();
    private static final Set<String> forwarders = new TreeSet<>();

    @BeforeAll
    static void scan() throws IOException {
        try (Reader r = Files.newBufferedReader(LANG)) {
            lang = new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
        }
        code = new TreeMap<>();
        try (Stream<Path> files = Files.walk(SOURCES)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                String name = p.getFileName().toString();
                assertTrue(code.put(name, blankComments(Files.readString(p))) == null, "two files named " + name);
            }
        }
        for (var e : code.entrySet()) scanFile(e.getKey(), e.getValue());
    }

    @Test
    void everyKeyTheCodeUsesHasAText() {
        Set<String> missing = new TreeSet<>(usedKeys().keySet());
        missing.removeAll(lang.keySet());
        assertTrue(missing.isEmpty(), "keys with no text in en_us.json: " + missing);
    }

    @Test
    void everyTextHasAUse() {
        Set<String> unused = new TreeSet<>(lang.keySet());
        unused.removeAll(usedKeys().keySet());
        assertTrue(unused.isEmpty(), "texts no code uses: " + unused);
    }

    @Test
    void placeholdersMatchTheCallersArguments() {
        assertEquals(FORWARDERS, forwarders,
                "a call takes its key from a variable; check its callers by hand and list it in FORWARDERS");
        List<String> problems = new ArrayList<>();
        for (var e : usedKeys().entrySet()) {
            String text = lang.get(e.getKey());
            if (text == null) continue; // reported by everyKeyTheCodeUsesHasAText
            for (var use : e.getValue().entrySet()) {
                String found = placeholders(text);
                if (!found.equals("takes " + use.getKey())) {
                    problems.add(e.getKey() + ": " + use.getKey() + " argument(s) passed at " + use.getValue()
                            + ", but \"" + text + "\" " + found);
                }
            }
        }
        assertTrue(problems.isEmpty(), String.join("\n", problems));
    }

    /** Every key with its argument counts; built keys take the counts of their prefix. */
    private static Map<String, Map<Integer, List<String>>> usedKeys() {
        Map<String, List<String>> built = Map.of(
                "minedrop.case.", find("Cases.java", "new Spec\\(\"([a-z0-9_]+)\""),
                "minedrop.cat.", Cases.CATEGORIES,
                "minedrop.set.", findAll("ArmorSets\\.create\\(\\s*\"([a-z0-9_]+)\""),
                "minedrop.exchange.error.", Arrays.stream(ExchangeRules.Error.values())
                        .map(v -> v.name().toLowerCase(Locale.ROOT)).toList());
        built.forEach((prefix, values) -> assertFalse(values.isEmpty(), "no values found for " + prefix));
        Map<String, Map<Integer, List<String>>> keys = new TreeMap<>();
        for (var e : uses.entrySet()) {
            if (!e.getKey().endsWith(".")) {
                keys.put(e.getKey(), e.getValue());
                continue;
            }
            List<String> values = built.get(e.getKey());
            assertTrue(values != null, "the code builds keys from \"" + e.getKey() + "\"; teach this test its values");
            for (String v : values) keys.put(e.getKey() + v, e.getValue());
        }
        // The game names an item item.<namespace>.<path>; the name takes no arguments.
        for (String path : findAll("class_7923\\.field_41178\\s*,\\s*MineDrop\\.id\\(\"([a-z0-9_/]+)\"\\)")) {
            keys.put("item." + MineDrop.MOD_ID + "." + path.replace('/', '.'), Map.of(0, List.of("item registry")));
        }
        return keys;
    }

    /** "takes N" when the text reads its arguments in a form the game accepts, each once. */
    private static String placeholders(String text) {
        Matcher m = ARG.matcher(text);
        List<Integer> used = new ArrayList<>();
        int next = 0;
        while (m.find()) {
            if (m.group(1) == null && "%".equals(m.group(2))) continue;
            if (!"s".equals(m.group(2))) return "has \"" + m.group() + "\", which the game does not read";
            used.add(m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++);
        }
        List<Integer> sorted = used.stream().sorted().toList();
        if (!sorted.equals(IntStream.range(0, used.size()).boxed().toList())) {
            return "does not use each argument exactly once: " + used;
        }
        return "takes " + used.size();
    }

    private static void scanFile(String file, String src) {
        List<int[]> atCalls = new ArrayList<>(); // literal spans already counted at a call
        Matcher m = CALL.matcher(src);
        while (m.find()) {
            List<int[]> args = args(src, m.end());
            int keyArg = -1;
            List<int[]> keys = List.of();
            for (int i = 0; i < args.size() && keyArg < 0; i++) {
                keys = topLevelKeys(src, args.get(i));
                if (!keys.isEmpty()) keyArg = i;
            }
            boolean translate = !m.group(1).equals("notice");
            if (keyArg < 0 || (translate && keyArg != 0)) {
                // A key from a variable. Only method_43471 (no arguments) and the two-argument
                // client notice(text, flag) may do that unchecked.
                if (m.group(1).equals("method_43469") || (!translate && args.size() > 2)) {
                    forwarders.add(file + ": " + m.group(1) + "(" + args.stream()
                            .map(a -> src.substring(a[0], a[1]).trim().replaceAll("\\s+", " "))
                            .collect(Collectors.joining(", ")) + ")");
                }
                continue;
            }
            int count = args.size() - keyArg - 1;
            int line = (int) src.substring(0, m.start()).chars().filter(c -> c == '\n').count() + 1;
            for (int[] k : keys) {
                use(src.substring(k[0] + 1, k[1] - 1), count, file + ":" + line);
                atCalls.add(k);
            }
        }
        // Any other key literal is translated without arguments (arrays of keys, feed sources,
        // helpers like stat(..., key, value) that call method_43471(key)).
        for (int[] lit : literals(src, 0, src.length())) {
            String value = src.substring(lit[0] + 1, lit[1] - 1);
            if (!KEY.matcher(value).matches() || atCalls.stream().anyMatch(a -> a[0] == lit[0])) continue;
            // System property names are not keys.
            if (src.substring(Math.max(0, lit[0] - 40), lit[0]).matches("(?s).*getProperty\\s*\\(\\s*")) continue;
            int line = (int) src.substring(0, lit[0]).chars().filter(c -> c == '\n').count() + 1;
            use(value, 0, file + ":" + line);
        }
    }

    private static void use(String key, int count, String where) {
        uses.computeIfAbsent(key, k -> new TreeMap<>()).computeIfAbsent(count, c -> new ArrayList<>()).add(where);
    }

    /** Spans of the top-level arguments of the call whose '(' ends just before {@code from}. */
    private static List<int[]> args(String s, int from) {
        List<int[]> out = new ArrayList<>();
        int depth = 0;
        int start = from;
        for (int i = from; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\'') {
                i = skipLiteral(s, i) - 1;
            } else if (c == '(' || c == '[' || c == '{') {
                depth++;
            } else if ((c == ')' || c == ']' || c == '}') && depth > 0) {
                depth--;
            } else if (c == ')' || (c == ',' && depth == 0)) {
                if (c == ',' || !s.substring(start, i).isBlank()) out.add(new int[] {start, i});
                if (c == ')') return out;
                start = i + 1;
            }
        }
        throw new IllegalStateException("unclosed call at " + from);
    }

    /** Key-like string literals of an argument outside any nested call, e.g. {@code x ? "a" : "b"}. */
    private static List<int[]> topLevelKeys(String s, int[] arg) {
        List<int[]> out = new ArrayList<>();
        int depth = 0;
        for (int i = arg[0]; i < arg[1]; i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\'') {
                int end = skipLiteral(s, i);
                if (c == '"' && depth == 0 && KEY.matcher(s.substring(i + 1, end - 1)).matches()) {
                    out.add(new int[] {i, end});
                }
                i = end - 1;
            } else if (c == '(' || c == '[' || c == '{') {
                depth++;
            } else if (c == ')' || c == ']' || c == '}') {
                depth--;
            }
        }
        return out;
    }

    /** Spans of the string literals in s[from, to), quotes included. */
    private static List<int[]> literals(String s, int from, int to) {
        List<int[]> out = new ArrayList<>();
        for (int i = from; i < to; i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\'') {
                int end = skipLiteral(s, i);
                if (c == '"') out.add(new int[] {i, end});
                i = end - 1;
            }
        }
        return out;
    }

    /** The index just past the string, text block or char literal starting at i. */
    private static int skipLiteral(String s, int i) {
        if (s.startsWith("\"\"\"", i)) return s.indexOf("\"\"\"", i + 3) + 3;
        char q = s.charAt(i);
        int j = i + 1;
        while (s.charAt(j) != q) j += s.charAt(j) == '\\' ? 2 : 1;
        return j + 1;
    }

    /** The source with comments turned into spaces, so offsets and lines stay. */
    private static String blankComments(String s) {
        StringBuilder out = new StringBuilder(s);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\'') {
                i = skipLiteral(s, i) - 1;
            } else if (s.startsWith("//", i) || s.startsWith("/*", i)) {
                int end = s.startsWith("//", i) ? s.indexOf('\n', i) : s.indexOf("*/", i) + 2;
                if (end < i) end = s.length();
                for (int j = i; j < end; j++) if (s.charAt(j) != '\n') out.setCharAt(j, ' ');
                i = end - 1;
            }
        }
        return out.toString();
    }

    private static List<String> find(String file, String regex) {
        assertTrue(code.containsKey(file), file + " not found");
        Matcher m = Pattern.compile(regex).matcher(code.get(file));
        List<String> out = new ArrayList<>();
        while (m.find()) out.add(m.group(1));
        return out;
    }

    private static List<String> findAll(String regex) {
        return code.keySet().stream().flatMap(f -> find(f, regex).stream()).toList();
    }
}
