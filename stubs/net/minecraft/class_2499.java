// Stand-in for the game's class_2499: an NBT list of elements of one type.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    @Override
    public byte type() { return LIST; }

    byte elementType() { return items.isEmpty() ? 0 : items.get(0).type(); }

    @Override
    public class_2520 get(int i) { return items.get(i); }

    @Override
    public int size() { return items.size(); }

    /**
     * Element types are not checked here; a mixed list would be written under the first element's
     * type, which the game never does.
     */
    @Override
    public void add(int i, class_2520 e) { items.add(i, e); }

    public class_2487 method_10602(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof class_2487 c ? c : new class_2487();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(items.size());
        for (class_2520 e : items) e.write(out);
    }

    static class_2499 readPayload(DataInput in, int depth) throws IOException {
        byte type = in.readByte();
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT list length");
        class_2499 l = new class_2499();
        for (int i = 0; i < n; i++) l.items.add(class_2520.read(type, in, depth + 1));
        return l;
    }
}
