// Stand-in for Fabric API's ClientPlayConnectionEvents.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(l -> (h, c) -> l.forEach(x -> x.onPlayReady(h, c)));
    public static final Event<Disconnect> DISCONNECT = new Event<>(l -> (h, c) -> l.forEach(x -> x.onPlayDisconnect(h, c)));

    private ClientPlayConnectionEvents() {}

    /**
     * No packet sender is passed; Fabric API's onPlayReady also receives one.
     */
    public interface Join {
        void onPlayReady(class_634 handler, class_310 client);
    }

    public interface Disconnect {
        void onPlayDisconnect(class_634 handler, class_310 client);
    }
}
