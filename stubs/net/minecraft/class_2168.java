// Stand-in for the game's class_2168: who runs a command (a player or the server console),
// with a permission level; feedback goes back to it, and broadcast feedback to the operators.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public final class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;
    private final Consumer<class_2561> output;

    public class_2168(MinecraftServer server, class_3222 player, int level, Consumer<class_2561> output) {
        this.server = server;
        this.player = player;
        this.level = level;
        this.output = output;
    }

    /** A player's source: its permission level, its chat as output. */
    public static class_2168 of(class_3222 player) {
        return new class_2168(player.field_13995, player, player.permissionLevel, t -> player.method_7353(t, false));
    }

    public MinecraftServer method_9211() { return server; }

    public class_3222 getPlayer() { return player; }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean method_9259(int level) { return this.level >= level; }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        class_2561 text = feedback.get();
        output.accept(text);
        // Unlike the game, no gamerule is checked before broadcasting, and the note is a plain
        // gray literal rather than the game's translated, gray italic admin message.
        if (!broadcastToOps) return;
        String name = player != null ? player.method_7334().getName() : "Server";
        class_2561 note = class_2561.method_43470("[" + name + ": ").method_10852(text).method_27693("]")
                .method_27692(class_124.field_1080);
        for (class_3222 op : server.method_3760().method_14571()) {
            if (op != player && op.permissionLevel >= 2) op.method_7353(note, false);
        }
        if (player != null) server.log(note.getString());
    }

    public void method_9213(class_2561 error) {
        output.accept(class_2561.method_43470("").method_10852(error).method_27692(class_124.field_1061));
    }
}
