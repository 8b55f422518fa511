// Stand-in for the game's class_3244: the server's end of one player's connection.
package net.minecraft;

public final class class_3244 {
    public class_3222 field_14140;
    public final Connection connection;

    public class_3244(class_3222 player, Connection connection) {
        this.field_14140 = player;
        this.connection = connection;
    }
}
