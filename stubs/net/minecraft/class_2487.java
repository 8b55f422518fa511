// Stand-in for the game's class_2487: an NBT compound of named elements.
package net.minecraft;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    @Override
    public byte type() { return COMPOUND; }

    public void method_10566(String key, class_2520 value) { entries.put(key, value); }

    public void method_10544(String key, long value) { entries.put(key, new Value(LONG, value)); }

    public void method_10569(String key, int value) { entries.put(key, new Value(INT, value)); }

    public void method_10582(String key, String value) { entries.put(key, new Value(STRING, value)); }

    public void method_10556(String key, boolean value) { entries.put(key, new Value(BYTE, (byte) (value ? 1 : 0))); }

    public class_2520 get(String key) { return entries.get(key); }

    private Number number(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof Number n ? n : 0;
    }

    public long method_10537(String key) { return number(key).longValue(); }

    public int method_10550(String key) { return number(key).intValue(); }

    public boolean method_10577(String key) { return number(key).byteValue() != 0; }

    public String method_10558(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof String s ? s : "";
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public class_2499 method_10554(String key, int elementType) {
        return entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.elementType() == elementType)
                ? l : new class_2499();
    }

    /** Type 99 matches any number. */
    public boolean method_10573(String key, int type) {
        class_2520 e = entries.get(key);
        if (e == null) return false;
        return e.type() == type || (type == 99 && e.type() != STRING && e instanceof Value);
    }

    public boolean has(String key) { return entries.containsKey(key); }

    public Set<String> method_10541() { return entries.keySet(); }

    public boolean isEmpty() { return entries.isEmpty(); }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().type());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    /**
     * No size limit is kept here; the game's reader also bounds the bytes it reads.
     */
    static class_2487 readPayload(DataInput in, int depth) throws IOException {
        class_2487 c = new class_2487();
        byte type;
        while ((type = in.readByte()) != 0) {
            String key = in.readUTF();
            c.entries.put(key, class_2520.read(type, in, depth + 1));
        }
        return c;
    }

    /** Writes this compound as a whole, as a data file or a packet field holds it. */
    public void writeTo(OutputStream out) throws IOException {
        // The game writes a type byte (and, in files, a name) before the root compound; this stub
        // writes only the payload, so its bytes do not match the game's.
        write(new DataOutputStream(out));
    }

    public static class_2487 readFrom(InputStream in) throws IOException {
        return readPayload(new DataInputStream(in), 0);
    }

    @Override
    public boolean equals(Object o) { return o instanceof class_2487 c && entries.equals(c.entries); }

    @Override
    public int hashCode() { return entries.hashCode(); }

    /**
     * Gives the map's text, not the game's SNBT form.
     */
    @Override
    public String toString() { return entries.toString(); }
}
