package dev.taldebex.minedrop;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.ConsoleHost;
import net.minecraft.class_1661;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the console host in a fresh world folder for each test and stops it after. */
public abstract class HostTest {
    @TempDir
    protected Path world;
    protected ConsoleHost host;
    /** Every payload the client decoded, in order. */
    protected final List<Object> received = new ArrayList<>();

    @BeforeEach
    void startHost() {
        host = new ConsoleHost(world, "Tester", true);
        host.client.getNetworkHandler().onPayload = received::add;
        ticks(2);
    }

    @AfterEach
    void stopHost() {
        if (host != null) host.stop();
    }

    protected void ticks(int n) {
        for (int i = 0; i < n; i++) host.tick();
    }

    /** Runs a host line, then lets both sides handle it. */
    protected void run(String line) {
        host.line(line);
        ticks(3);
    }

    /** Ticks until the condition holds, failing after ten game seconds. */
    protected void until(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) return;
            host.tick();
        }
        throw new AssertionError("condition not reached in 200 ticks");
    }

    /** What the host printed (chat, notices) while r ran. */
    protected static String printed(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    protected class_3222 player() {
        return host.serverPlayer();
    }

    /** How many terminals the server player's inventory holds. */
    protected int terminals() {
        class_1661 inv = player().method_31548();
        int n = 0;
        for (int i = 0; i < inv.method_5439(); i++) if (inv.method_5438(i).method_31574(ModItems.TERMINAL)) n++;
        return n;
    }
}
