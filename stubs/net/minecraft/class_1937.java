// Stand-in for the game's class_1937: a world with its entities and placed blocks. The world's
// simulation is not rebuilt.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1937 {
    private static final class_2680 AIR = new class_2680(new class_2248());

    public final boolean field_9236;
    private final List<class_1297> entities = new ArrayList<>();
    private final Map<class_2338, class_2680> blocks = new HashMap<>();

    public class_1937(boolean client) {
        this.field_9236 = client;
    }

    public class_2680 method_8320(class_2338 pos) { return blocks.getOrDefault(pos, AIR); }

    public void setBlock(class_2338 pos, class_2248 block) { blocks.put(pos, new class_2680(block)); }

    /** Adds an entity; the server world announces it as loaded. */
    public void spawn(class_1297 entity) { entities.add(entity); }

    void removeEntity(class_1297 entity) { entities.remove(entity); }

    public List<class_1297> entities() { return List.copyOf(entities); }
}
