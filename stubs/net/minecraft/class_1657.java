// Stand-in for the game's class_1657: a player, with an inventory, its menu, hands and profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1297 {
    private final class_1661 inventory = new class_1661(this);
    public final class_1703 field_7512 = new class_1703();
    private final GameProfile profile;
    public boolean spectator;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(world, profile.getId());
        this.profile = profile;
        for (int i = 0; i < inventory.method_5439(); i++) field_7512.field_7761.add(new class_1735(inventory, i));
    }

    public class_1661 method_31548() { return inventory; }

    public GameProfile method_7334() { return profile; }

    public boolean method_7325() { return spectator; }

    public class_1799 method_6047() { return inventory.method_7391(); }

    public class_1799 method_6079() { return inventory.field_7544.get(0); }

    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.MAIN_HAND ? method_6047() : method_6079(); }

    /** A message in chat, or on the action bar when overlay is set. */
    public abstract void method_7353(class_2561 message, boolean overlay);

    /** Throws a stack into the world as an item entity; an empty stack throws nothing. */
    public class_1542 method_7329(class_1799 stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        class_1542 entity = new class_1542(world, stack);
        if (!world.field_9236) world.spawn(entity);
        return entity;
    }

    public boolean isDead() { return dead; }
}
