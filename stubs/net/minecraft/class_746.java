// Stand-in for the game's class_746: the player on the client. Its actions go to the server;
// messages to it are printed, the action bar's marked as such.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    private final class_634 networkHandler;

    public class_746(class_1937 world, GameProfile profile, class_634 networkHandler) {
        super(world, profile);
        this.networkHandler = networkHandler;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "[Action bar] " : "[Chat] ") + message.getString());
    }

    /** Drops one item, or the selected stack, here and on the server; true when one was taken. */
    public boolean method_7290(boolean entireStack) {
        boolean taken = !method_31548().removeSelected(entireStack).method_7960();
        networkHandler.connection.toServer.add(() -> networkHandler.serverPlayer.get().method_37413(entireStack));
        return taken;
    }

    /** Asks the server for a respawn after death. */
    public void method_7331() {
        networkHandler.connection.toServer.add(() -> {
            class_3222 p = networkHandler.serverPlayer.get();
            if (p.isDead()) p.field_13995.respawn(p, false);
        });
    }
}
