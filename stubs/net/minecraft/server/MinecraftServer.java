// Stand-in for the game's MinecraftServer: one world in a folder, its players, registries,
// recipes and commands. It runs the game's lifecycle and fires Fabric API's server events at
// the moments the game does; the world's simulation is not rebuilt.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.Connection;
import net.minecraft.class_124;
import net.minecraft.class_1863;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_5219;
import net.minecraft.class_5455;
import net.minecraft.class_6860;
import net.minecraft.class_7157;

public class MinecraftServer {
    private final Path runDir;
    private final WorldData data;
    private final class_3218 overworld;
    private final class_3324 players = new class_3324(this);
    private final CommandDispatcher<class_2168> commands = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int ticks;

    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
        this.data = WorldData.load();
        this.overworld = new class_3218(new class_26(runDir.resolve("data"), data.registries()));
    }

    /** Registers the commands and announces the server as started. */
    public void start() {
        commands.register(class_2170.method_9247("reload").requires(s -> s.method_9259(2)).executes(ctx -> {
            ctx.getSource().method_9226(() -> class_2561.method_43470("Reloading!"), true);
            reloadDataPacks(true);
            return 1;
        }));
        CommandRegistrationCallback.EVENT.invoker().register(commands, new class_7157(data.registries()),
                class_2170.class_5364.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public int method_3780() { return ticks; }

    public class_3324 method_3760() { return players; }

    public class_3218 method_30002() { return overworld; }

    public class_5455 method_30611() { return data.registries(); }

    public class_1863 method_3772() { return data.recipes(); }

    public class_5219 method_27728() { return data.properties(); }

    /** The run folder, which here is the world's folder. */
    public Path method_3831() { return runDir; }

    /** Queues a task for the server's thread. */
    public void execute(Runnable task) { tasks.add(task); }

    public void log(String line) { System.out.println("[Server] " + line); }

    /** One game tick: queued tasks, what the clients sent, then the end-of-tick event. */
    public void tick() {
        ticks++;
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        for (class_3222 p : players.method_14571()) {
            Runnable r;
            while ((r = p.networkHandler.connection.toServer.poll()) != null) r.run();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** A player joins over the connection; operators get permission level 4. */
    public class_3222 connect(GameProfile profile, Connection connection, boolean operator) {
        class_3222 player = new class_3222(this, overworld, profile);
        player.permissionLevel = operator ? 4 : 0;
        player.networkHandler = new class_3244(player, connection);
        players.method_14571().add(player);
        overworld.spawn(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.networkHandler,
                payload -> ServerPlayNetworking.send(player.networkHandler.field_14140, payload), this);
        return player;
    }

    /** The disconnect event fires while the player is still listed, then the player leaves. */
    public void disconnect(class_3222 player) {
        if (!players.method_14571().contains(player)) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.networkHandler, this);
        players.method_14571().remove(player);
        player.networkHandler.connection.open = false;
    }

    /** Replaces a player by a new one, as after death (alive false). */
    public class_3222 respawn(class_3222 old, boolean alive) {
        class_3222 fresh = new class_3222(this, overworld, old.method_7334());
        fresh.permissionLevel = old.permissionLevel;
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, fresh, alive);
        fresh.networkHandler = old.networkHandler;
        fresh.networkHandler.field_14140 = fresh;
        int at = players.method_14571().indexOf(old);
        if (at >= 0) players.method_14571().set(at, fresh);
        old.method_31472();
        overworld.spawn(fresh);
        return fresh;
    }

    /** Reloads the data packs; a failed reload keeps the loaded data. */
    public void reloadDataPacks(boolean success) {
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, new class_6860(), success);
    }

    /** Runs a typed command line; errors go back to the source, a parse error with where it is. */
    public int runCommand(class_2168 source, String line) {
        try {
            return commands.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            if (e.getInput() != null) {
                String in = e.getInput();
                int at = Math.min(in.length(), e.getCursor());
                source.method_9213(class_2561.method_43470(at > 10 ? "..." : "").method_27692(class_124.field_1080)
                        .method_27693(in.substring(Math.max(0, at - 10), at))
                        .method_10852(class_2561.method_43470(in.substring(at)).method_27692(class_124.field_1061))
                        .method_27693("<--[HERE]"));
            }
            return 0;
        }
    }

    public void save() { overworld.method_17983().save(); }

    /** Players leave, the world is saved, then the server reports itself stopped. */
    public void stop() {
        for (class_3222 p : players.method_14571()) disconnect(p);
        save();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
