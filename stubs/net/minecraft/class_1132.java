// Stand-in for the game's class_1132: the server that runs inside the client.
package net.minecraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    public class_1132(Path runDir) {
        super(runDir);
    }
}
