/*
 * Keeps the client's copy of the server catalog, player stats and live feed in static fields that
 * UI code reads directly. Packet handlers fill them through applyCatalog and applyState, and reset
 * clears them on disconnect. applyCatalog also indexes cases by id and builds a sorted list of
 * priced items for browsing. Three local settings are kept apart from this: they are read from and
 * written to a properties file in the config directory, and reset does not touch them.
 */
package dev.taldebex.minedrop.client;

import dev.taldebex.minedrop.ModItems;
import dev.taldebex.minedrop.cases.CaseDef;
import dev.taldebex.minedrop.economy.PriceTable;
import dev.taldebex.minedrop.net.Payloads;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_7923;

/** Mirror of server state received via packets. Read by the UI. */
@Environment(EnvType.CLIENT)
public final class ClientData {
    private ClientData() {}

    // catalog
    public static PriceTable prices = PriceTable.EMPTY;
    public static List<CaseDef> cases = List.of();
    /**
     * Final and cleared in place instead of replaced, so any reference held elsewhere stays
     * current. If two cases share an id, the later one in the list wins.
     */
    public static final Map<String, CaseDef> caseById = new HashMap<>();
    /**
     * These defaults hold until the first catalog arrives. reset does not restore them, so after a
     * disconnect they keep the last server's values.
     */
    public static double caseRtp = 0.9;
    public static double upgradeRtp = 1.0;
    public static double upgradeMaxChance = 0.95;
    public static long freeCooldownMs = 600_000L;
    public static int vaultLimit = 600;
    /**
     * The tooltip and HUD code in MineDropClient and DevShots.tick all check this flag before
     * reading prices or the catalog.
     */
    public static boolean catalogReceived;

    // player state
    public static long balance;
    public static long exchangeSequence;
    public static List<Payloads.VaultItem> vault = List.of();
    /**
     * Built from the local clock plus the server's remaining delay, so clock skew between client
     * and server does not matter. For example, a freeCaseInMs of 30000 received at local time T
     * gives T + 30000.
     */
    public static long freeReadyAt;     // epoch ms
    public static int casesOpened;
    public static int upgradesWon, upgradesLost;
    public static long bestDrop;
    public static int crashRounds, crashBest;
    public static final List<Integer> crashHistory = new ArrayList<>(); // recent x100, newest first
    /**
     * Nothing resets this, so it keeps growing across connections.
     */
    public static int stateVersion;     // bumped on each state sync

    // live feed
    public static List<Payloads.FeedEntry> feed = List.of();

    /** Priced item from the catalog, with its lowercase search text. */
    @Environment(EnvType.CLIENT)
    public record Target(class_1792 item, class_1799 stack, long price, String search) {}
    public static List<Target> catalog = List.of();

    /**
     * Replaces every catalog field, rebuilds caseById and catalog, and sets catalogReceived last,
     * after catalog already holds the finished list.
     */
    public static void applyCatalog(Payloads.Catalog c) {
        prices = new PriceTable(c.prices(), c.enchants());
        cases = c.cases();
        caseById.clear();
        for (CaseDef d : cases) caseById.put(d.id(), d);
        caseRtp = c.caseRtp();
        upgradeRtp = c.upgradeRtp();
        upgradeMaxChance = c.upgradeMaxChance();
        freeCooldownMs = c.freeCooldownMs();
        vaultLimit = c.vaultLimit();

        List<Target> list = new ArrayList<>();
        for (var e : c.prices().entrySet()) {
            // Entries priced at zero or below are left out, and so is the terminal item itself,
            // which is matched by reference.
            if (e.getValue() <= 0 || e.getKey() == ModItems.TERMINAL) continue;
            class_1799 st = new class_1799(e.getKey());
            // The search text is two strings, one from the stack and one from the item's registry
            // key, joined by a space and lowercased with Locale.ROOT so the result does not depend
            // on the user's locale.
            String search = (st.method_7964().getString() + " "
                    + class_7923.field_41178.method_10221(e.getKey()).method_12832()).toLowerCase(Locale.ROOT);
            list.add(new Target(e.getKey(), st, e.getValue(), search));
        }
        // Cheapest items come first, and items with equal prices are ordered by their search text.
        // For example, two items at 100 sort alphabetically by that string.
        list.sort(Comparator.comparingLong(Target::price).thenComparing(Target::search));
        catalog = list;
        catalogReceived = true;
    }

    /**
     * Leaves the feed, the crash history and the catalog alone. Those arrive in their own packets.
     */
    public static void applyState(Payloads.State s) {
        balance = s.balance();
        exchangeSequence = s.exchangeSequence();
        vault = s.vault();
        freeReadyAt = System.currentTimeMillis() + s.freeCaseInMs();
        casesOpened = s.casesOpened();
        upgradesWon = s.upgradesWon();
        upgradesLost = s.upgradesLost();
        bestDrop = s.bestDrop();
        crashRounds = s.crashRounds();
        crashBest = s.crashBest();
        stateVersion++;
    }

    /**
     * Does a linear scan of the latest vault snapshot. Returns null when no item has that uid,
     * which is always the case after reset empties the vault.
     */
    public static Payloads.VaultItem vaultItem(long uid) {
        for (Payloads.VaultItem v : vault) if (v.uid() == uid) return v;
        return null;
    }

    /** Cleared on disconnect. */
    public static void reset() {
        prices = PriceTable.EMPTY;
        cases = List.of();
        caseById.clear();
        catalog = List.of();
        vault = List.of();
        feed = List.of();
        crashHistory.clear();
        balance = 0L;
        exchangeSequence = 0L;
        catalogReceived = false;
    }

    // client settings (persisted locally, not per server)
    public static boolean sound = true;
    public static boolean fast = false;
    public static int lastTab = 0;

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("minedrop-client.properties");
    }

    /**
     * If the file is missing, the defaults stay. Boolean.parseBoolean never throws and treats
     * anything but "true" as false. A bad lastTab number throws, is swallowed, and leaves lastTab
     * as it was, while sound and fast keep the values already parsed.
     */
    public static void loadSettings() {
        Path f = file();
        if (!Files.exists(f)) return;
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(f)) {
            p.load(r);
            sound = Boolean.parseBoolean(p.getProperty("sound", "true"));
            fast = Boolean.parseBoolean(p.getProperty("fast", "false"));
            lastTab = Integer.parseInt(p.getProperty("lastTab", "0"));
        } catch (Exception ignored) {}
    }

    public static void saveSettings() {
        Properties p = new Properties();
        p.setProperty("sound", Boolean.toString(sound));
        p.setProperty("fast", Boolean.toString(fast));
        p.setProperty("lastTab", Integer.toString(lastTab));
        // Overwrites the whole file with all three keys. Any I/O error is ignored silently.
        try (Writer w = Files.newBufferedWriter(file())) {
            p.store(w, "MineDrop client settings");
        } catch (Exception ignored) {}
    }
}
