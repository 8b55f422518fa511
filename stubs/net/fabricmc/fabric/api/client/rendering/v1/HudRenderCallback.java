// Stand-in for Fabric API's HudRenderCallback: draws over the HUD every frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(l -> (g, d) -> l.forEach(h -> h.onHudRender(g, d)));

    void onHudRender(class_332 context, float tickDelta);
}
