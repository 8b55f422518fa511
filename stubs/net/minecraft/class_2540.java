// Stand-in for the game's class_2540: a packet buffer over netty's ByteBuf, with the game's
// variable-length numbers, strings and identifiers.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class class_2540 {
    private static final int MAX_STRING = 32767;

    protected final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    public ByteBuf unwrap() { return buf; }

    public void method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new DecoderException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public void method_10791(long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public long method_10792() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new DecoderException("VarLong too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public void method_10814(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (s.length() > MAX_STRING) throw new EncoderException("String too long: " + s.length());
        method_10804(bytes.length);
        buf.writeBytes(bytes);
    }

    public String method_19772() {
        int n = method_10816();
        if (n < 0 || n > MAX_STRING * 3) throw new DecoderException("Bad string length " + n);
        if (n > buf.readableBytes()) throw new DecoderException("String longer than the buffer");
        String s = buf.toString(buf.readerIndex(), n, StandardCharsets.UTF_8);
        // Unlike the game, the decoded string's length is not checked against the limit.
        buf.skipBytes(n);
        return s;
    }

    public void method_10812(class_2960 id) { method_10814(id.toString()); }

    public class_2960 method_10810() { return class_2960.parse(method_19772()); }

    public void method_52940(double v) { buf.writeDouble(v); }

    public void method_52964(boolean v) { buf.writeBoolean(v); }

    public void method_53002(int v) { buf.writeInt(v); }

    public double readDouble() { return buf.readDouble(); }

    public int readInt() { return buf.readInt(); }

    public boolean readBoolean() { return buf.readBoolean(); }

    public boolean isReadable() { return buf.isReadable(); }

    public void writeNbt(class_2487 nbt) {
        try {
            // The game writes a type byte before the compound and limits the bytes read back; this
            // stub writes only the payload and reads with no size limit.
            nbt.writeTo(new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new EncoderException(e);
        }
    }

    public class_2487 readNbt() {
        try {
            return class_2487.readFrom(new ByteBufInputStream(buf));
        } catch (IOException | IndexOutOfBoundsException e) {
            throw new DecoderException(e);
        }
    }
}
