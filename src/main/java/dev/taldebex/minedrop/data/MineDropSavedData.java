/*
 * Keeps every player's PlayerData in one map keyed by uuid, inside a single saved-data object that
 * get fetches from the overworld's storage under the name minedrop. Writing nests each player's
 * own tag under a players compound keyed by the uuid string, and load rebuilds the map from that
 * same layout.
 */
package dev.taldebex.minedrop.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Server-wide player storage, kept as saved data on the overworld and keyed
 * by player uuid.
 */
public final class MineDropSavedData extends class_18 {
    private static final String NAME = "minedrop";

    /**
     * The constructor supplies an empty instance when nothing is stored yet; load is used when a
     * stored tag exists.
     */
    private static final class_18.class_8645<MineDropSavedData> FACTORY = new class_18.class_8645<>(
            MineDropSavedData::new, MineDropSavedData::load, null);

    private final Map<UUID, PlayerData> players = new HashMap<>();

    public static MineDropSavedData get(MinecraftServer server) {
        return server.method_30002().method_17983()
                .method_17924(FACTORY, NAME);
    }

    public PlayerData player(UUID id) {
        // method_80 runs only when a new player entry is created; later edits made through a
        // returned PlayerData are not flagged by this method.
        return players.computeIfAbsent(id, k -> {
            method_80();
            return new PlayerData();
        });
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        class_2487 all = new class_2487();
        players.forEach((id, data) -> all.method_10566(id.toString(), data.save(registries)));
        tag.method_10566("players", all);
        return tag;
    }

    private static MineDropSavedData load(class_2487 tag, class_7225.class_7874 registries) {
        MineDropSavedData d = new MineDropSavedData();
        class_2487 all = tag.method_10562("players");

        for (String key : all.method_10541()) {
            try {
                d.players.put(UUID.fromString(key), PlayerData.load(all.method_10562(key), registries));
            } catch (IllegalArgumentException ignored) {
                // malformed uuid key: skip that player rather than fail the world load
            }
        }

        return d;
    }
}
