// Stand-in for Fabric API's ServerEntityEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

public final class ServerEntityEvents {
    public static final Event<Load> ENTITY_LOAD = new Event<>(l -> (e, w) -> l.forEach(h -> h.onLoad(e, w)));

    private ServerEntityEvents() {}

    public interface Load {
        void onLoad(class_1297 entity, class_3218 world);
    }
}
