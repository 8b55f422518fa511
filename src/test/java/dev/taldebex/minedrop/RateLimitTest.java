/*
 * Floods action payloads from the client and counts the State replies to check the server's
 * per-player allowance. The tests check four things. The allowance is shared by payload kinds and
 * capped at twenty. It refills by half a packet per tick. Dead or spectating players get no
 * replies. A reconnect starts the player with a full allowance again.
 */
package dev.taldebex.minedrop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.taldebex.minedrop.net.Payloads;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.Connection;
import net.minecraft.class_8710;

import org.junit.jupiter.api.Test;

class RateLimitTest extends HostTest {
    /** Sends the payload n times from the client; the server handles them all in one tick. */
    private void send(int n, class_8710 payload) {
        for (int i = 0; i < n; i++) ClientPlayNetworking.send(payload);
    }

    /** One tick, then the number of replies of the kind since the last count. */
    private long replies(Class<?> kind) {
        // Clearing first makes the count cover only replies that arrive after this call.
        received.clear();
        ticks(1);
        return received.stream().filter(kind::isInstance).count();
    }

    @Test
    void theActionPacketsShareTwentyAtOnce() {
        send(15, Payloads.RequestSync.INSTANCE);
        send(10, new Payloads.Deposit(-1, false));
        // 15 syncs plus 10 deposits make 25 requests and only 20 get a State back, so both kinds
        // draw on one allowance.
        assertEquals(20, replies(Payloads.State.class));
    }

    @Test
    void deadOrSpectatingPlayersAreIgnoredAndTheAllowanceRefillsHalfPerTick() {
        player().spectator = true;
        send(1, Payloads.RequestSync.INSTANCE);
        assertEquals(0, replies(Payloads.State.class));
        player().spectator = false;
        run("die");
        send(1, Payloads.RequestSync.INSTANCE);
        assertEquals(0, replies(Payloads.State.class));
        run("respawn");
        send(21, Payloads.RequestSync.INSTANCE);
        assertEquals(20, replies(Payloads.State.class));
        // The 21 sends above emptied the allowance. Nine ticks here plus the one in replies give
        // 10 half-packets, so 5 of the 10 requests pass.
        ticks(9);
        send(10, Payloads.RequestSync.INSTANCE);
        assertEquals(5, replies(Payloads.State.class));
    }

    @Test
    void aDisconnectForgetsThePlayer() {
        send(20, Payloads.RequestSync.INSTANCE);
        assertEquals(20, replies(Payloads.State.class));
        Connection connection = player().networkHandler.connection;
        host.server.disconnect(player());
        // The disconnect leaves the connection closed, so it is reopened before reconnecting with
        // player().method_7334(). A second full 20 shows that the spent allowance went away with
        // the player.
        connection.open = true;
        host.server.connect(player().method_7334(), connection, true);
        ticks(1);
        send(20, Payloads.RequestSync.INSTANCE);
        assertEquals(20, replies(Payloads.State.class));
    }
}
