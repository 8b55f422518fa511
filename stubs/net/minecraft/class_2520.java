// Stand-in for the game's class_2520: one NBT element, with the binary form that files and
// packets carry (type byte, then payload; compounds end with a 0 byte).
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte BYTE = 1, INT = 3, LONG = 4, STRING = 8, LIST = 9, COMPOUND = 10;

    byte type();

    void write(DataOutput out) throws IOException;

    static class_2520 read(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT too deep");
        return switch (type) {
            case BYTE -> new Value(BYTE, in.readByte());
            case INT -> new Value(INT, in.readInt());
            case LONG -> new Value(LONG, in.readLong());
            case STRING -> new Value(STRING, in.readUTF());
            case LIST -> class_2499.readPayload(in, depth);
            case COMPOUND -> class_2487.readPayload(in, depth);
            default -> throw new IOException("Unknown NBT type " + type);
        };
    }

    /** A number or string element. */
    record Value(byte type, Object value) implements class_2520 {
        @Override
        public void write(DataOutput out) throws IOException {
            switch (type) {
                case BYTE -> out.writeByte((Byte) value);
                case INT -> out.writeInt((Integer) value);
                case LONG -> out.writeLong((Long) value);
                default -> out.writeUTF((String) value);
            }
        }
    }
}
