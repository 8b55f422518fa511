/*
 * Starts ConsoleHost in a child JVM with this test's class path, on a temporary world, with
 * minedrop.devshots=flow. It keeps only the output lines that start with MINEDROP TEST and expects
 * exactly three checkpoints. Each reports slot 0: at the q drop, after it, and after the respawn.
 */
package dev.taldebex.minedrop.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the flow scenario in the console host as its own process, as the README's run command does. */
class DevShotsTest {
    @Test
    void flowRunsToItsEndWithTheTerminalHeld(@TempDir Path world) throws Exception {
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dminedrop.devshots=flow",
                "net.minecraft.ConsoleHost", world.toString())
                .redirectErrorStream(true).start();
        // Closing stdin gives the child no console input.
        p.getOutputStream().close();
        List<String> lines;
        // The output is read to the end before waitFor so the child cannot block on a full pipe.
        try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            lines = out.lines().filter(l -> l.startsWith("MINEDROP TEST")).toList();
        }
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        assertEquals(3, lines.size(), lines.toString());
        assertTrue(lines.get(0).startsWith("MINEDROP TEST q-drop: slot=0 "), lines.get(0));
        assertEquals("MINEDROP TEST after q: slot=0", lines.get(1));
        assertEquals("MINEDROP TEST after respawn: slot=0", lines.get(2));
    }
}
