// Stand-in for Fabric API's ServerPlayNetworking: a payload is encoded with its registered
// codec and queued to the player's client; a payload from a client is decoded and handed to
// its receiver on the server's tick.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.Connection;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                       PlayPayloadHandler<T> handler) {
        PayloadTypeRegistry.playC2S().get(type);
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static PlayPayloadHandler<?> unregisterGlobalReceiver(class_8710.class_9154<?> type) {
        return RECEIVERS.remove(type);
    }

    public static boolean hasReceiver(class_8710.class_9154<?> type) { return RECEIVERS.containsKey(type); }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void send(class_3222 player, T payload) {
        class_8710.class_9154<T> type = (class_8710.class_9154<T>) payload.method_56479();
        class_9129 buf = new class_9129(Unpooled.buffer(), player.field_13995.method_30611());
        PayloadTypeRegistry.playS2C().get(type).encode(buf, payload);
        // A player without a network handler is skipped here, whereas Fabric API's send calls the
        // handler directly.
        if (player.networkHandler != null) {
            player.networkHandler.connection.toClient.add(
                    new Connection.Packet(type, ByteBufUtil.getBytes(buf.unwrap()), null, false));
        }
    }

    /** Decodes a client's payload and runs its receiver; an unknown type is ignored. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_3222 player, class_8710.class_9154<T> type, byte[] data) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(type);
        if (handler == null) return;
        class_9139<? super class_9129, T> codec = PayloadTypeRegistry.playC2S().get(type);
        T payload = codec.decode(new class_9129(Unpooled.wrappedBuffer(data), player.field_13995.method_30611()));
        handler.receive(payload, () -> player);
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Has only player(), whereas Fabric API's Context also gives the server and a response sender.
     */
    public interface Context {
        class_3222 player();
    }
}
