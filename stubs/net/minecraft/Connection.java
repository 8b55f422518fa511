// Stand-in for the game's connection between a client and the server in one process: payloads
// travel as encoded bytes, game messages as texts; each side handles what it receives on its
// own tick.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class Connection {
    /** A payload's type and bytes, or a chat or action bar message. */
    public record Packet(class_8710.class_9154<?> type, byte[] data, class_2561 message, boolean overlay) {}

    /** Runs on the server's tick: received payloads and the player's actions. */
    public final Queue<Runnable> toServer = new ConcurrentLinkedQueue<>();
    public final Queue<Packet> toClient = new ConcurrentLinkedQueue<>();
    public volatile boolean open = true;
}
