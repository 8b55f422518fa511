// Stand-in for the game's class_634: the client's end of the connection. Each client tick it
// handles what the server sent and mirrors the player's inventory and life from the server, as
// the game's sync packets do.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class class_634 {
    public final Connection connection;
    public final class_5455 registries;
    public final Supplier<class_3222> serverPlayer;
    /** Sees every payload the client decodes. */
    public Consumer<Object> onPayload = p -> {};

    public class_634(Connection connection, class_5455 registries, Supplier<class_3222> serverPlayer) {
        this.connection = connection;
        this.registries = registries;
        this.serverPlayer = serverPlayer;
    }

    public void tick(class_310 client) {
        Connection.Packet p;
        while ((p = connection.toClient.poll()) != null) {
            if (p.type() != null) ClientPlayNetworking.receive(client, this, p.type(), p.data());
            else if (client.field_1724 != null) client.field_1724.method_7353(p.message(), p.overlay());
        }
        class_746 player = client.field_1724;
        class_3222 server = serverPlayer.get();
        if (player == null || server == null) return;
        class_1661 from = server.method_31548();
        class_1661 to = player.method_31548();
        for (int i = 0; i < from.method_5439(); i++) to.method_5447(i, from.method_5438(i).method_7972());
        if (from.field_7545 != to.field_7545) {
            int slot = to.field_7545;
            connection.toServer.add(() -> serverPlayer.get().method_31548().field_7545 = slot);
        }
        player.dead = server.isDead();
    }
}
