// The console host: does the game's part for one player. It starts an integrated server in a
// world folder (given, or a new temporary one), loads the mods, connects the player's client
// and ticks server and client 20 times a second, reading lines from standard input (see the
// README). Chat, action bar messages and the screen's notices are printed as they arrive.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.loader.api.FabricLoader;

public final class ConsoleHost {
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("space", 32), Map.entry("escape", 256),
            Map.entry("esc", 256), Map.entry("enter", 257), Map.entry("tab", 258), Map.entry("backspace", 259),
            Map.entry("down", 264), Map.entry("up", 265));

    public final class_1132 server;
    public final class_310 client;
    private final class_3244 serverHandler;
    private final Connection connection = new Connection();
    private long waitUntilTick;
    private long ticks;

    /** Starts the server in the folder, loads the mods and joins as the named player. */
    public ConsoleHost(Path world, String name, boolean operator) {
        FabricLoader.getInstance().setGameDir(world);
        bootstrap();
        // The window is fixed at 1920 by 1080 pixels at GUI scale 3, whereas the game sizes it
        // from the real window and the options.
        client = new class_310(world, new class_1041(1920, 1080, 3));
        FabricLoader.getInstance().load();
        // The item group event fires only once here, at start, into entries that are then dropped,
        // whereas the game fires it whenever that creative tab's contents are rebuilt.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).invoker().modifyEntries(new FabricItemGroupEntries());
        server = new class_1132(world);
        server.start();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        serverHandler = server.connect(profile, connection, operator).networkHandler;
        class_634 handler = new class_634(connection, server.method_30611(), () -> serverHandler.field_14140);
        handler.onPayload = this::printNotice;
        client.join(server, new class_746(new class_1937(true), profile, handler), handler);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, client);
    }

    /** The game registers its own items and potions before any mod loads. */
    private static void bootstrap() {
        try {
            Class.forName(class_1802.class.getName());
            Class.forName(class_1847.class.getName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public class_3222 serverPlayer() { return serverHandler.field_14140; }

    /** One game tick: the server, then the client, then a frame. */
    public void tick() {
        ticks++;
        // Server and client tick in turn on this one thread, whereas the game runs its integrated
        // server on a thread of its own.
        server.tick();
        client.tick();
        client.render();
    }

    public boolean running() { return client.isRunning(); }

    public boolean waiting() { return ticks < waitUntilTick; }

    /** Handles one input line, as the README lists them. */
    public void line(String line) {
        String[] w = line.trim().split("\\s+");
        class_746 player = client.field_1724;
        switch (w[0]) {
            case "" -> {}
            case "key" -> key(w[1]);
            case "click" -> {
                client.field_1774.shift = w[1].startsWith("shift+");
                double x = Double.parseDouble(w[1].substring(w[1].indexOf('+') + 1)), y = Double.parseDouble(w[2]);
                mouse(x, y);
                int button = w.length > 3 ? Integer.parseInt(w[3]) : 0;
                // Only the press is sent, whereas the game also sends the release and drags, so a
                // screen that acts on release gets nothing here.
                if (client.field_1755 != null) client.field_1755.method_25402(x, y, button);
                client.field_1774.shift = false;
            }
            case "scroll" -> {
                mouse(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                if (client.field_1755 != null) client.field_1755.method_25401(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0, Double.parseDouble(w[3]));
            }
            case "type" -> {
                for (char c : line.trim().substring(4).trim().toCharArray()) {
                    if (client.field_1755 != null) client.field_1755.method_25400(c, 0);
                }
            }
            case "screen" -> printScreen();
            case "inv" -> printInventory();
            case "give" -> {
                class_1792 item = class_7923.field_41178.get(class_2960.parse(w[1]));
                if (item == null) System.out.println("Unknown item " + w[1]);
                else {
                    int count = w.length > 2 ? Integer.parseInt(w[2]) : 1;
                    connection.toServer.add(() -> serverPlayer().method_31548().method_7398(new class_1799(item, count)));
                }
            }
            case "use" -> {
                class_1799 held = player.method_6047();
                // The result of use is dropped on both sides, whereas the game's server first
                // checks the item's cooldown and then puts the returned stack in the hand.
                held.method_7909().method_7836(player.method_37908(), player, class_1268.MAIN_HAND);
                connection.toServer.add(() -> serverPlayer().method_6047().method_7909()
                        .method_7836(server.method_30002(), serverPlayer(), class_1268.MAIN_HAND));
            }
            case "hold" -> {
                // the game tells the server at once, ahead of any command typed after
                int slot = Integer.parseInt(w[1]);
                player.method_31548().field_7545 = slot;
                connection.toServer.add(() -> serverPlayer().method_31548().field_7545 = slot);
            }
            case "drop" -> player.method_7290(true);
            case "die" -> connection.toServer.add(() -> serverPlayer().method_5768());
            case "respawn" -> player.method_7331();
            case "wait" -> waitUntilTick = ticks + Math.round(Double.parseDouble(w[1]) * 20);
            case "quit" -> client.method_1592();
            default -> {
                if (line.startsWith("/")) connection.toServer.add(() -> server.runCommand(class_2168.of(serverPlayer()), line.trim()));
                else System.out.println("Unknown line: " + line);
            }
        }
    }

    private void key(String spec) {
        client.field_1774.shift = spec.startsWith("shift+");
        client.field_1774.control = spec.startsWith("ctrl+");
        String name = spec.substring(spec.indexOf('+') + 1).toLowerCase();
        int code = KEYS.containsKey(name) ? KEYS.get(name)
                : name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : Integer.parseInt(name);
        // Modifiers always go as 0 and no release follows, whereas the game passes the shift and
        // control bits; a held modifier shows here only through the keyboard flags set above.
        if (client.field_1755 != null) client.field_1755.method_25404(code, 0, 0);
        else class_304.onKeyPressed(code);
        client.field_1774.shift = false;
        client.field_1774.control = false;
    }

    /** Moves the mouse to GUI coordinates and draws a frame there, so hovers are up to date. */
    private void mouse(double x, double y) {
        class_1041 win = client.method_22683();
        client.field_1729.x = x * win.method_4480() / win.scaledWidth();
        client.field_1729.y = y * win.method_4507() / win.scaledHeight();
        client.render();
    }

    private void printScreen() {
        class_332 frame = client.render();
        System.out.println("== " + (client.field_1755 == null ? "no screen" : client.field_1755.getClass().getSimpleName()));
        List<class_332.Drawn> texts = new ArrayList<>(frame.texts);
        texts.sort(Comparator.comparingDouble((class_332.Drawn d) -> Math.round(d.y())).thenComparingDouble(class_332.Drawn::x));
        for (class_332.Drawn d : texts) System.out.printf("%4d %4d  %s%n", Math.round(d.x()), Math.round(d.y()), d.text());
    }

    private void printInventory() {
        class_1661 inv = serverPlayer().method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960()) continue;
            System.out.println((i == inv.field_7545 ? "*" : " ") + i + ": " + st.method_7947() + " "
                    + class_7923.field_41178.method_10221(st.method_7909()) + " (" + st.method_7964().getString() + ")");
        }
    }

    /** While a screen is open, a payload's text is the screen's notice. */
    private void printNotice(Object payload) {
        if (client.field_1755 == null || !(payload instanceof Record r)) return;
        for (var c : r.getClass().getRecordComponents()) {
            try {
                if (c.getAccessor().invoke(r) instanceof class_2561 t) System.out.println("[Notice] " + t.getString());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The client leaves, then the server stops and saves. */
    public void stop() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.getNetworkHandler(), client);
        client.leave();
        server.stop();
    }

    /** Arguments: [world folder] [--name NAME] [--no-op]. */
    public static void main(String[] args) throws IOException, InterruptedException {
        Path world = null;
        String name = "Player";
        boolean op = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--name" -> name = args[++i];
                case "--no-op" -> op = false;
                default -> world = Path.of(args[i]);
            }
        }
        if (world == null) world = Files.createTempDirectory("world");
        Files.createDirectories(world);
        System.out.println("World folder: " + world.toAbsolutePath());
        ConsoleHost host = new ConsoleHost(world, name, op);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (host.running()) {
            while (!host.waiting() && !lines.isEmpty()) {
                String l = lines.poll();
                System.out.println("> " + l);
                host.line(l);
            }
            host.tick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
        }
        host.stop();
        System.exit(0);
    }
}
