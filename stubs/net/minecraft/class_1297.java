// Stand-in for the game's class_1297: something that lives in a world, with a uuid.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    protected class_1937 world;
    private final UUID uuid;
    private boolean removed;
    protected boolean dead;

    public class_1297(class_1937 world, UUID uuid) {
        this.world = world;
        this.uuid = uuid;
    }

    public class_1297(class_1937 world) {
        this(world, UUID.randomUUID());
    }

    public UUID method_5667() { return uuid; }

    public class_1937 method_37908() { return world; }

    public boolean method_5805() { return !removed && !dead; }

    /** Takes the entity out of its world. */
    public void method_31472() {
        removed = true;
        world.removeEntity(this);
    }

    public void method_5768() { method_31472(); }
}
