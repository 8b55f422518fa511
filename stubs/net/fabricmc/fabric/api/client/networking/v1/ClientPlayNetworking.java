// Stand-in for Fabric API's ClientPlayNetworking: a payload is encoded with its registered codec
// and queued to the server; a payload from the server is decoded and handed to its receiver on
// the client's tick. Sending is possible only for types the server has a receiver for.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                       PlayPayloadHandler<T> handler) {
        PayloadTypeRegistry.playS2C().get(type);
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        class_634 handler = class_310.method_1551().getNetworkHandler();
        return handler != null && handler.connection.open && ServerPlayNetworking.hasReceiver(type);
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void send(T payload) {
        class_634 handler = class_310.method_1551().getNetworkHandler();
        if (handler == null) throw new IllegalStateException("Cannot send packets when not in game!");
        class_8710.class_9154<T> type = (class_8710.class_9154<T>) payload.method_56479();
        class_9129 buf = new class_9129(Unpooled.buffer(), handler.registries);
        PayloadTypeRegistry.playC2S().get(type).encode(buf, payload);
        byte[] data = ByteBufUtil.getBytes(buf.unwrap());
        handler.connection.toServer.add(() -> ServerPlayNetworking.receive(handler.serverPlayer.get(), type, data));
    }

    /** Decodes a server's payload and runs its receiver; an unknown type is ignored. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_310 client, class_634 handler,
                                                     class_8710.class_9154<T> type, byte[] data) {
        PlayPayloadHandler<T> receiver = (PlayPayloadHandler<T>) RECEIVERS.get(type);
        if (receiver == null) return;
        class_9139<? super class_9129, T> codec = PayloadTypeRegistry.playS2C().get(type);
        T payload = codec.decode(new class_9129(Unpooled.wrappedBuffer(data), handler.registries));
        handler.onPayload.accept(payload);
        receiver.receive(payload, new Context() {
            @Override
            public class_310 client() { return client; }
        });
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }
}
