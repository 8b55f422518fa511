// Stand-in for the game's class_3222: a player on the server.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public class_3244 networkHandler;
    public int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (networkHandler != null) networkHandler.connection.toClient.add(new Connection.Packet(null, null, message, overlay));
    }

    /** Drops one item, or the whole selected stack; true when something was dropped. */
    public boolean method_37413(boolean entireStack) {
        return method_7329(method_31548().removeSelected(entireStack), false, true) != null;
    }

    /** Dies: the inventory is dropped and the player waits for a respawn. */
    @Override
    public void method_5768() {
        if (dead) return;
        dead = true;
        method_31548().method_7388();
    }
}
