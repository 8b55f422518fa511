// Stand-in for the game's class_3218: the server's world, with its saved data and the entity
// load event.
package net.minecraft;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;

public class class_3218 extends class_1937 {
    private final class_26 state;

    public class_3218(class_26 state) {
        super(false);
        this.state = state;
    }

    public class_26 method_17983() { return state; }

    @Override
    public void spawn(class_1297 entity) {
        super.spawn(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }
}
