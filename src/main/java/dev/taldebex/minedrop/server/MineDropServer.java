/*
 * Runs the server side of the case, vault and upgrade economy: it holds the price table and case
 * definitions that recompute rebuilds, and checks client requests against per-player saved data
 * before changing balances or vault entries. The request handlers openCase, deposit, vaultAction
 * and upgrade edit PlayerData, mark saved data dirty and push a fresh State payload. Feed entries
 * and chat broadcasts are queued through later and run from onTick once their delay passes, so
 * they appear when the client's roll animation ends. onTick also removes the dropped terminal
 * entities that onEntityLoad queued, and every 20 ticks it re-runs ensureTerminal for each listed
 * player. All shared state is static and is reset by onStopped.
 */
package dev.taldebex.minedrop.server;

import dev.taldebex.minedrop.ModItems;
import dev.taldebex.minedrop.cases.ArmorSets;
import dev.taldebex.minedrop.cases.CaseDef;
import dev.taldebex.minedrop.cases.Cases;
import dev.taldebex.minedrop.cases.EnchantBonus;
import dev.taldebex.minedrop.cases.Rarity;
import dev.taldebex.minedrop.data.MineDropSavedData;
import dev.taldebex.minedrop.data.PlayerData;
import dev.taldebex.minedrop.economy.Money;
import dev.taldebex.minedrop.economy.PriceCalculator;
import dev.taldebex.minedrop.economy.PriceTable;
import dev.taldebex.minedrop.economy.UpgradeRules;
import dev.taldebex.minedrop.net.Payloads;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side game authority: prices, cases, items, upgrades, crash, feed, announcements.
 * The client is treated as untrusted - every request is re-validated here.
 */
public final class MineDropServer {

    /**
     * 10 * 60 * 1000 = 600,000 ms between free cases; openCase sets freeCaseAt to now plus this,
     * and sendCatalog sends it to the client.
     */
    public static final long FREE_COOLDOWN_MS = 10 * 60 * 1000L;
    /**
     * Upper bound for a paid open count; openCase turns a requested 0 into 1 and a requested 9
     * into 5.
     */
    public static final int MAX_OPEN = 5;
    // Most vault entries a single upgrade may stake.
    public static final int MAX_UPGRADE_ITEMS = 12;
    /** Server ticks between a drop being decided and it appearing in the feed (roll anim). */
    private static final int CASE_REVEAL_TICKS = 150;
    /**
     * Delay before a won upgrade reaches the feed; a secret hit adds 30, giving 140 ticks.
     */
    private static final int UPGRADE_REVEAL_TICKS = 110;

    /**
     * Replaced by recompute and reset to EMPTY by onStopped; every value, tradeable and base
     * lookup in this class goes through it.
     */
    private static PriceTable prices = PriceTable.EMPTY;
    private static List<CaseDef> cases = List.of();
    /**
     * Index of cases by id, rebuilt together with cases; openCase silently ignores any id that is
     * not in it.
     */
    private static final Map<String, CaseDef> byId = new HashMap<>();
    /**
     * One shared random source for case rolls, enchant draws and upgrade rolls.
     */
    private static final class_5819 random = class_5819.method_43047();

    /** Deferred actions keyed by server tick (used to delay feed reveal to match client anim). */
    private record Pending(long dueTick, Runnable action) {}

    /**
     * Filled by later and drained by onTick in insertion order, so actions due on the same tick
     * run in the order they were scheduled.
     */
    private static final List<Pending> pending = new ArrayList<>();
    /**
     * Entities queued by onEntityLoad; cleared after each tick's removal pass so each entity is
     * handled once.
     */
    private static final Set<class_1297> terminalDrops = new HashSet<>();

    /**
     * Static-only holder; never instantiated.
     */
    private MineDropServer() {}

    public static PriceTable prices() { return prices; }
    public static List<CaseDef> cases() { return cases; }

    /**
     * Prices must be computed first because Cases.build takes the new table, and byId is rebuilt
     * from scratch so removed cases drop out. The dump runs only when minedrop.devshots is set,
     * and its IOException is ignored so a failed write never stops the recompute.
     */
    public static void recompute(MinecraftServer server) {
        prices = PriceCalculator.compute(server);
        cases = Cases.build(server, prices);
        byId.clear();
        for (CaseDef c : cases) byId.put(c.id(), c);
        if (System.getProperty("minedrop.devshots") != null) {
            try {
                PriceDump.write(server, prices, cases);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * After recomputing, resends the catalog to each listed player so connected clients get the
     * new prices and cases.
     */
    public static void onReload(MinecraftServer server) {
        recompute(server);
        for (class_3222 p : server.method_3760().method_14571()) sendCatalog(p);
    }

    /**
     * Static fields outlive one server run in the same process, so all of them are reset here,
     * along with CrashServer's state, to keep a later server from seeing stale cases or queued
     * actions.
     */
    public static void onStopped() {
        prices = PriceTable.EMPTY;
        cases = List.of();
        byId.clear();
        pending.clear();
        terminalDrops.clear();
        CrashServer.onStopped();
    }

    // ───────────────────────── sync ─────────────────────────

    public static void onJoin(class_3222 player) {
        // Screenshot automation only: seeds a ready-to-use world. Never in normal play.
        if (System.getProperty("minedrop.devshots") != null) devSetup(player);
        sendCatalog(player);
        sendState(player);
        // The stored history is copied into a new list before sending, so the payload does not
        // hold the live list that pushHistory keeps editing.
        ServerPlayNetworking.send(player,
                new Payloads.Feed(new ArrayList<>(data(player).history)));
        ensureTerminal(player);
    }

    // ───────────────────────── server tick ─────────────────────────

    public static void onTick(MinecraftServer server) {
        // This tick counter is the clock for the due ticks set by later.
        long now = server.method_3780();
        if (!pending.isEmpty()) {
            // Due actions are moved out before any of them runs, so an action that calls later
            // only adds to pending without disturbing this iterator; such a new action waits at
            // least until the next tick.
            List<Pending> due = new ArrayList<>();
            Iterator<Pending> it = pending.iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                if (p.dueTick <= now) {
                    due.add(p);
                    it.remove();
                }
            }
            due.forEach(p -> p.action.run());
        }
        // CrashServer ticks after this tick's deferred actions have run.
        CrashServer.onTick(server);
        if (!terminalDrops.isEmpty()) {
            // Applies method_31472 to each queued dropped terminal, then forgets them.
            terminalDrops.forEach(class_1297::method_31472);
            terminalDrops.clear();
        }
        // On every 20th tick (40, 60, ...) each listed player is rechecked, so a missing terminal
        // is restored within 20 ticks.
        if (now % 20 == 0) for (class_3222 p : server.method_3760().method_14571()) ensureTerminal(p);
    }

    /** Called when an entity enters the world; queues dropped terminal items for removal. */
    public static void onEntityLoad(class_1297 entity) {
        // Only item entities whose stack matches ModItems.TERMINAL are queued; onTick removes them
        // on its next run.
        if (entity instanceof class_1542 ie && ie.method_6983().method_31574(ModItems.TERMINAL))
            terminalDrops.add(entity);
    }

    /**
     * Guarantees exactly ONE terminal in the player's inventory: adds a terminal if none is
     * owned, and deletes any duplicates.
     */
    public static void ensureTerminal(class_3222 player) {
        // Skipped when method_7325() is true or method_5805() is false; the next 20-tick check
        // tries again.
        if (player.method_7325() || !player.method_5805()) return;
        class_1661 inv = player.method_31548();
        boolean found = false;
        // The first terminal found is kept and each later one is replaced with field_8037, so
        // terminals in slots 3 and 20 leave only slot 3.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_31574(ModItems.TERMINAL)) {
                if (found) inv.method_5447(i, class_1799.field_8037);
                found = true;
            }
        }
        // A terminal returned by field_7512.method_34255() also counts as owned, so none is added;
        // it is not removed, even if the inventory holds another one.
        if (player.field_7512.method_34255().method_31574(ModItems.TERMINAL)) found = true;
        if (found) return;

        class_1799 terminal = new class_1799(ModItems.TERMINAL);
        // If slot 0 is taken and method_7376 returns a negative index, the item stays put and the
        // terminal goes through method_7394 instead.
        if (!inv.method_5438(0).method_7960()) {
            // Slot 0 is occupied: move its item to a free slot, then the terminal takes slot 0.
            int free = inv.method_7376();
            if (free >= 0) {
                inv.method_5447(free, inv.method_5438(0));
                inv.method_5447(0, class_1799.field_8037);
            }
        }
        if (inv.method_5438(0).method_7960()) inv.method_5447(0, terminal);
        else inv.method_7394(terminal);
    }

    /** Screenshot-automation player setup. Two modes via -Dminedrop.devshots=<mode>:
     *  default   - roomy wallet ($50K+), vault stocked, terminal + gear + loot in inventory
     *  "flow"    - $0, EMPTY vault, cleared main inventory with a few items, free case ready */
    private static void devSetup(class_3222 player) {
        PlayerData d = data(player);
        boolean flow = "flow".equals(System.getProperty("minedrop.devshots"));
        if (flow) {
            d.balance = 0; d.vault.clear(); d.freeCaseAt = 0;  // free case available immediately
        } else {
            // Balance is in cents: anything under 100,000 ($1,000) is raised to 5,000,000.
            if (d.balance < 100_000) d.balance = 5_000_000; // $50,000
            // Stocks the vault only while it is empty, so repeated joins do not pile up items.
            if (d.vault.isEmpty()) {
                d.addMerged(new class_1799(class_1802.field_8477, 24));
                d.addMerged(new class_1799(class_1802.field_8463, 5));
                d.addMerged(new class_1799(class_1802.field_8773, 12));
                d.addMerged(new class_1799(class_1802.field_8288));
                d.addMerged(new class_1799(class_1802.field_8687, 40));
                d.addMerged(new class_1799(class_1802.field_8634, 16));
                d.addMerged(new class_1799(class_1802.field_8802));
                d.addMerged(new class_1799(class_1802.field_8176, 48));
                d.addMerged(new class_1799(class_1802.field_8695, 30));
            }
        }
        class_1661 inv = player.method_31548();
        if (flow) {
            // Clear the main inventory (slots 9-35), then place a few items in it.
            for (int i = 9; i < 36; i++) inv.method_5447(i, class_1799.field_8037);
            inv.method_5447(9, new class_1799(class_1802.field_8477, 5));
            inv.method_5447(10, new class_1799(class_1802.field_8620, 32));
            inv.method_5447(11, new class_1799(class_1802.field_20412, 64));
            inv.method_5447(12, new class_1799(class_1802.field_8583, 20));
        }
        // Seeds the inventory only while slot 0 is empty; onJoin calls this before ensureTerminal,
        // which then claims slot 0.
        if (inv.method_5438(0).method_7960()) {
            inv.method_7394(new class_1799(class_1802.field_8377));
            inv.method_7394(new class_1799(class_1802.field_20412, 64));
            inv.method_7394(new class_1799(class_1802.field_8583, 48));
            inv.method_7394(new class_1799(class_1802.field_8620, 27));
            inv.method_7394(new class_1799(class_1802.field_8725, 40));
            inv.method_7394(new class_1799(class_1802.field_8229, 12));
            inv.method_7394(new class_1799(class_1802.field_22020));
            // Puts 64 of field_8831 into slots 9, 12, 15, 18, 21 and 24, overwriting whatever was
            // there.
            for (int i = 0; i < 6; i++) inv.method_5447(9 + i * 3, new class_1799(class_1802.field_8831, 64));
        }
        dirty(player);
    }

    /**
     * Per-player record looked up by method_5667; handlers edit this object in place, so each
     * change must be followed by dirty to be saved.
     */
    static PlayerData data(class_3222 player) {
        return MineDropSavedData.get(player.field_13995).player(player.method_5667());
    }

    static void dirty(class_3222 player) {
        MineDropSavedData.get(player.field_13995).method_80();
    }

    // ───────────────────────── sync ─────────────────────────

    public static void sendCatalog(class_3222 player) {
        // Carries the full price and case tables plus the rule constants the client needs for
        // chances, cooldown and vault size; it is sent on join and on reload.
        ServerPlayNetworking.send(player, new Payloads.Catalog(
                prices.items(), prices.enchants(), cases, Cases.RTP, UpgradeRules.RTP, UpgradeRules.MAX_CHANCE,
                FREE_COOLDOWN_MS, PlayerData.VAULT_LIMIT));
    }

    /**
     * Vault stacks are copied into VaultItems, and freeIn is clamped so a cooldown that has
     * already passed sends 0 rather than a negative.
     */
    public static void sendState(class_3222 player) {
        PlayerData d = data(player);
        List<Payloads.VaultItem> vault = new ArrayList<>(d.vault.size());
        for (PlayerData.Entry e : d.vault) vault.add(new Payloads.VaultItem(e.uid, e.stack.method_7972()));
        long freeIn = Math.max(0, d.freeCaseAt - System.currentTimeMillis());
        ServerPlayNetworking.send(player, new Payloads.State(
                d.balance, vault, freeIn, d.casesOpened, d.upgradesWon, d.upgradesLost, d.bestDrop,
                d.crashRounds, d.crashBest, d.exchangeSequence));
    }

    /**
     * Sends a translatable notice built from key and args; error marks it as a failure notice.
     */
    static void notice(class_3222 player, boolean error, String key, Object... args) {
        ServerPlayNetworking.send(player,
                new Payloads.Notice(class_2561.method_43469(key, args), error));
    }

    // ───────────────────────── cases ─────────────────────────

    public static void openCase(class_3222 player, String caseId, int count) {
        // Unknown case ids are dropped without any notice.
        CaseDef def = byId.get(caseId);
        if (def == null) return;
        PlayerData d = data(player);
        // A free case opens exactly one.
        final int n = def.free() ? 1 : Math.max(1, Math.min(MAX_OPEN, count));
        long now = System.currentTimeMillis();

        if (def.free()) {
            if (now < d.freeCaseAt) {
                // Rounds up to whole seconds: 61,500 ms left gives s = 62 and the text "1:02".
                long s = (d.freeCaseAt - now + 999) / 1000;
                notice(player, true, "minedrop.notice.free_wait", String.format("%d:%02d", s / 60, s % 60));
                return;
            }
        } else if (d.balance < def.price() * n) {
            notice(player, true, "minedrop.notice.no_money", Money.format(def.price() * n - d.balance));
            return;
        }
        // Reject up front if the vault cannot hold the worst case (armor sets: 4 pieces/roll).
        int slotsPerRoll = "sets".equals(def.id()) ? 4 : 3;
        // With n = 5 on the sets case, 20 entries must still fit; a check that fails leaves
        // balance and cooldown untouched.
        if (d.vault.size() + n * slotsPerRoll > PlayerData.VAULT_LIMIT) {
            notice(player, true, "minedrop.notice.vault_full");
            return;
        }

        // Payment is taken only after every check has passed and before any roll, so a rejected
        // request changes nothing.
        if (def.free()) d.freeCaseAt = now + FREE_COOLDOWN_MS;
        else d.balance -= def.price() * n;

        // Dev-only hook: forces an enchanted first drop.
        boolean devUltra = "ultra".equals(System.getProperty("minedrop.devshots"));
        List<Integer> drops = new ArrayList<>(n);
        List<class_1799> stacks = new ArrayList<>(n);
        List<Boolean> enchanted = new ArrayList<>(n);
        List<Long> uids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // The rolled index into def.drops() is also sent back in CaseResult.
            int idx = def.roll(random);
            CaseDef.Drop drop = def.drops().get(idx);
            class_1799 stack = drop.stack().method_7972(); // defensive copy
            // Enchanting is a separate random draw for each roll.
            boolean ench = (devUltra && i == 0) || random.method_43058() < def.enchantChance();
            if (ench) stack = EnchantBonus.apply(stack, random, player.field_13995.method_30611());
            // Valued after enchanting, so the enchant bonus counts toward bestDrop and rarity.
            long value = prices.value(stack);
            // Split into vault entries per reward; feed/rarity below count the whole drop once.
            for (class_1799 reward : ArmorSets.rewards(stack)) uids.addAll(d.addSplit(reward));
            drops.add(idx);
            stacks.add(stack.method_7972());
            enchanted.add(ench);
            d.casesOpened++;
            d.bestDrop = Math.max(d.bestDrop, value);

            // Rarity compares the drop's value with the case price.
            Rarity rarity = Rarity.of(value, def.price());
            String source = def.nameKey();
            // The broadcast stack's count is capped at the stack's method_7914 limit.
            class_1799 shown = stack.method_46651(Math.min(stack.method_7947(), stack.method_7914()));
            // Name and server are captured now for the deferred reveal.
            String name = player.method_7334().getName();
            MinecraftServer server = player.field_13995;
            // Items auto-enter the vault; feed + broadcast are revealed when the roll anim lands.
            Payloads.FeedEntry entry = new Payloads.FeedEntry(stack.method_7972(), rarity.color,
                    ench ? Payloads.FROM_ENCHANTED_CASE : Payloads.FROM_CASE, source, "");
            // Fires 150 ticks after opening; pushHistory looks the player up again, so a reveal
            // after logout is still saved.
            later(server, CASE_REVEAL_TICKS, () -> {
                pushHistory(server, player, entry);
                if (rarity.isHigh()) announce(server, name, shown, class_2561.method_43471(source), rarity);
            });
        }
        // One dirty mark per batch; CaseResult lists drops, stacks and enchant flags in roll
        // order, and uids in the order they were added.
        dirty(player);
        ServerPlayNetworking.send(player,
                new Payloads.CaseResult(def.id(), drops, stacks, enchanted, uids));
        sendState(player);
    }

    // ───────────────────────── inventory <-> vault ─────────────────────────

    public static void deposit(class_3222 player, int slot, boolean sameType) {
        // Rejected when method_7325() is true.
        if (player.method_7325()) return;
        class_1661 inv = player.method_31548();
        PlayerData d = data(player);

        List<Integer> slots = new ArrayList<>();
        // -1 selects main slots 9 to 35; any other value must be a valid slot holding a non-empty
        // stack.
        if (slot == -1) {
            for (int i = 9; i < 36; i++) slots.add(i); // whole main inventory
        } else {
            if (slot < 0 || slot >= inv.method_5439()) return;
            class_1799 ref = inv.method_5438(slot);
            if (ref.method_7960()) return;
            slots.add(slot);
            if (sameType) {
                // sameType adds each other slot whose stack matches the reference by method_31577,
                // scanning all inventory slots, not only 9 to 35.
                for (int i = 0; i < inv.method_5439(); i++) {
                    if (i != slot && class_1799.method_31577(inv.method_5438(i), ref)) slots.add(i);
                }
            }
        }
        long value = 0;
        int count = 0;
        boolean full = false;
        for (int s : slots) {
            class_1799 st = inv.method_5438(s);
            // Empty and non-tradeable stacks are skipped and stay in place.
            if (st.method_7960() || !prices.tradeable(st)) continue;
            // addMerged returns what did not fit: offering 64 with 10 left moves 54, and only
            // those 54 are valued.
            int left = d.addMerged(st.method_7972());
            int moved = st.method_7947() - left;
            if (moved > 0) {
                value += prices.value(st.method_46651(moved));
                count += moved;
            }
            // The remainder stays in its slot and the loop stops, leaving later slots untouched.
            if (left > 0) {
                st.method_7939(left); // vault full: leave remainder in place
                full = true;
                break;
            }
            inv.method_5447(s, class_1799.field_8037);
        }
        // Marks the inventory changed once, after all slot edits.
        inv.method_5431();
        if (count > 0) {
            d.totalDeposited += value;
            dirty(player);
            notice(player, false, "minedrop.notice.deposited", count, Money.format(value));
        } else if (!full) {
            notice(player, true, "minedrop.notice.nothing_to_deposit");
        }
        if (full) notice(player, true, "minedrop.notice.vault_full");
        sendState(player);
    }

    public static void vaultAction(class_3222 player, int action, List<Long> uids) {
        PlayerData d = data(player);
        // Removes duplicate uids while keeping request order, which withdraw follows.
        Set<Long> ids = new LinkedHashSet<>(uids);
        switch (action) {
            case Payloads.VAULT_SELL -> { // sell selected entries whole
                // Sell walks the vault in its own order and removes each matching entry whole at
                // prices.value; unknown uids are ignored, and selling nothing returns before dirty
                // and sendState.
                long total = 0;
                int count = 0;
                Iterator<PlayerData.Entry> it = d.vault.iterator();
                while (it.hasNext()) {
                    PlayerData.Entry e = it.next();
                    if (!ids.contains(e.uid)) continue;
                    total += prices.value(e.stack);
                    count += e.stack.method_7947();
                    it.remove();
                }
                if (count == 0) return;
                d.balance += total;
                notice(player, false, "minedrop.notice.sold", count, Money.format(total));
            }
            case Payloads.VAULT_WITHDRAW -> { // withdraw to inventory
                class_1661 inv = player.method_31548();
                int count = 0;
                boolean full = false;
                // Missing uids are skipped.
                for (long uid : ids) {
                    PlayerData.Entry e = d.find(uid);
                    if (e == null) continue;
                    class_1799 copy = e.stack.method_7972();
                    int before = copy.method_7947();
                    // method_7394 shrinks the copy by what it placed: offering 40 with 15 left
                    // counts 25 and keeps the 15 in the vault entry, then stops.
                    inv.method_7394(copy);
                    count += before - copy.method_7947();
                    if (!copy.method_7960()) {
                        e.stack = copy;
                        full = true;
                        break;
                    }
                    d.vault.remove(e);
                }
                inv.method_5431();
                if (count > 0) notice(player, false, "minedrop.notice.withdrawn", count);
                if (full) notice(player, true, "minedrop.notice.inventory_full");
            }
            // Unknown action codes change nothing and send no state.
            default -> { return; }
        }
        dirty(player);
        sendState(player);
    }

    // ───────────────────────── upgrader ─────────────────────────

    /** Caps target amounts: 64 for stackable items, 16 otherwise. */
    public static int maxTargetCount(class_1792 item) {
        // Items whose method_7914 is above 1 get 64, all others 16.
        return new class_1799(item).method_7914() > 1 ? 64 : 16;
    }

    public static void upgrade(class_3222 player, List<Long> uids, List<Integer> counts, long coins,
                               class_1792 target, int targetCount) {
        PlayerData d = data(player);
        // Mismatched or oversized lists are rejected with no notice.
        if (uids.size() != counts.size() || uids.size() > MAX_UPGRADE_ITEMS) return;

        // Resolve each (uid -> count) pair: uids unique, counts positive, within stack size.
        Map<Long, Integer> want = new LinkedHashMap<>();
        for (int i = 0; i < uids.size(); i++) {
            int c = counts.get(i);
            // Any count of zero or less, or a repeated uid, rejects the whole request with no
            // notice.
            if (c <= 0 || want.putIfAbsent(uids.get(i), c) != null) return;
        }
        List<PlayerData.Entry> stake = new ArrayList<>();
        List<Integer> take = new ArrayList<>();
        long stakeValue = 0;
        // Every entry is checked before anything changes; each staked part is valued on a copy
        // holding just n items.
        for (var w : want.entrySet()) {
            PlayerData.Entry e = d.find(w.getKey());
            if (e == null || w.getValue() > e.stack.method_7947()) {
                notice(player, true, "minedrop.notice.item_missing");
                sendState(player);
                return;
            }
            int n = w.getValue();
            stake.add(e);
            take.add(n);
            stakeValue += prices.value(e.stack.method_46651(n));
        }
        // Coins are checked after items; negative coins are rejected too, with a shortfall shown
        // as at least 0.
        if (coins < 0 || coins > d.balance) {
            notice(player, true, "minedrop.notice.no_money", Money.format(Math.max(0, coins - d.balance)));
            return;
        }
        // The stake is item value plus coins and must be positive.
        stakeValue += coins;
        if (stakeValue <= 0) {
            notice(player, true, "minedrop.notice.no_stake");
            return;
        }
        // Targets without a base price are rejected with no notice.
        long unit = prices.base(target);
        if (unit <= 0) return;
        // Clamps the count: 0 becomes 1, and 100 of a stackable item becomes 64.
        targetCount = Math.max(1, Math.min(maxTargetCount(target), targetCount));
        long targetValue = unit * targetCount;
        // A 1,000 stake against a 1,000 target is rejected; the target must be worth strictly
        // more.
        if (targetValue <= stakeValue) { // upgrades must succeed less than ~100%
            notice(player, true, "minedrop.notice.target_cheap");
            return;
        }
        double chance = UpgradeRules.chance(stakeValue, targetValue);
        if (chance < UpgradeRules.MIN_CHANCE) {
            notice(player, true, "minedrop.notice.chance_low");
            return;
        }
        // A win splits into several vault entries; only accept if the vault can hold the
        // worst case.
        class_1799 prize = new class_1799(target);
        // Room for five times targetCount in full stacks, rounded up: 64 of a 64-stack item needs
        // (320 + 63) / 64 = 5 entries, and 16 of an unstackable item needs 80.
        int maxEntries = (targetCount * 5 + prize.method_7914() - 1) / prize.method_7914();
        if (d.vault.size() + maxEntries > PlayerData.VAULT_LIMIT) {
            notice(player, true, "minedrop.notice.vault_full");
            return;
        }

        // Commit: consume the stake, then roll.
        for (int i = 0; i < stake.size(); i++) {
            PlayerData.Entry e = stake.get(i);
            e.stack.method_7934(take.get(i));
            if (e.stack.method_7960()) d.vault.remove(e);
        }
        d.balance -= coins;

        // Dev-only hook: forces a win with the secret upgrade enabled.
        boolean devUltra = "ultra".equals(System.getProperty("minedrop.devshots"));
        // Half the chance always lies below the chance, so this dev mode wins.
        double roll = devUltra ? chance * 0.5 : random.method_43058();
        // The secret flag is an independent draw and can be true on a loss; it only matters
        // together with a win inside the secret zone.
        boolean secret = devUltra || random.method_43058() < UpgradeRules.SECRET_CHANCE;
        boolean win = roll < chance;
        boolean hit = win && secret && UpgradeRules.inSecretZone(chance, roll);

        // Outside a secret hit the multiplier is 1.0, so the prize is exactly targetCount.
        double mult = hit ? UpgradeRules.rollSecretMultiplier(random) : 1.0;
        int count = 0;
        long bonus = 0;
        if (win) {
            // With targetCount 10 and mult 2.35, units = 23.5, count = 23, and the leftover half
            // unit is paid as round(unit * 0.5), e.g. 200 for unit 400.
            double units = targetCount * mult;
            count = (int) Math.floor(units);
            bonus = Math.round(unit * (units - count));
            // Split into vault entries; the fractional remainder is paid out as a coin bonus.
            d.addSplit(prize.method_46651(count));
            d.balance += bonus;
            d.upgradesWon++;
            // Rounded target value times the multiplier, e.g. 4,000 * 2.35 = 9,400, compared with
            // bestDrop.
            long prizeValue = Math.round(targetValue * mult);
            d.bestDrop = Math.max(d.bestDrop, prizeValue);
            String name = player.method_7334().getName();
            MinecraftServer server = player.field_13995;
            // Secret hits are always GOLD; other wins are rated by target value against stake
            // value.
            Rarity rarity = hit ? Rarity.GOLD : Rarity.of(targetValue, stakeValue);
            // The broadcast count is at least 1 and at most the method_7914 limit.
            class_1799 shown = prize.method_46651(Math.max(1, Math.min(count, prize.method_7914())));
            String detail = hit ? UpgradeRules.multText(mult)
                    : String.format(Locale.ROOT, "%.2f%%", chance * 100);
            Payloads.FeedEntry entry = new Payloads.FeedEntry(prize.method_46651(count), rarity.color,
                    hit ? Payloads.FROM_RED_ZONE : Payloads.FROM_UPGRADE, "minedrop.tab.upgrade", detail);
            // A secret win is revealed 30 ticks later than a normal one.
            later(server, UPGRADE_REVEAL_TICKS + (hit ? 30 : 0), () -> {
                pushHistory(server, player, entry);
                // Only wins at a chance of 10% or less, or secret hits, are broadcast; every win
                // still enters the feed.
                if (chance <= 0.1 || hit) {
                    class_2561 src = hit
                            ? class_2561.method_43469("minedrop.chat.secret", UpgradeRules.multText(mult))
                            : class_2561.method_43471("minedrop.tab.upgrade");
                    announce(server, name, shown, src, rarity);
                }
            });
        } else {
            // A loss only bumps the counter, since the stake was already consumed.
            d.upgradesLost++;
        }
        dirty(player);
        // The outcome and roll are sent at once; the feed entry follows after the delay.
        ServerPlayNetworking.send(player,
                new Payloads.UpgradeResult(win, chance, roll, secret, hit, mult, count, bonus));
        sendState(player);
    }

    // ───────────────────────── feed / broadcast ─────────────────────────

    private static void later(MinecraftServer server, int ticks, Runnable r) {
        // Due tick is the current tick plus the delay, e.g. 1,000 + 150 = 1,150.
        pending.add(new Pending(server.method_3780() + ticks, r));
    }

    static void pushHistory(MinecraftServer server, class_3222 player, Payloads.FeedEntry entry) {
        PlayerData d = MineDropSavedData.get(server).player(player.method_5667());
        // Newest entry first; the oldest entries are trimmed from the end down to HISTORY_LIMIT.
        d.history.add(0, entry);
        while (d.history.size() > PlayerData.HISTORY_LIMIT) d.history.remove(d.history.size() - 1);
        MineDropSavedData.get(server).method_80();
        // Looks the player up again, so a reveal that fires after the player left is saved but not
        // sent.
        class_3222 online = server.method_3760().method_14602(player.method_5667());
        if (online != null) {
            ServerPlayNetworking.send(online,
                    new Payloads.Feed(new ArrayList<>(d.history)));
        }
    }

    private static void announce(MinecraftServer server, String player, class_1799 stack,
                                 class_2561 source, Rarity rarity) {
        // The rarity color keeps only its low 24 bits, and a class_2568 built from the stack is
        // attached to the item name.
        class_5250 item = stack.method_7964().method_27661().method_27696(
                class_2583.field_24360.method_36139(rarity.color & 0xFFFFFF)
                        .method_10949(new class_2568(class_2568.class_5247.field_24343,
                                new class_2568.class_5249(stack))));
        // A " ×N" suffix is added only when the count is above 1.
        if (stack.method_7947() > 1) item.method_10852(class_2561.method_43470(" ×" + stack.method_7947()));
        class_2561 msg = class_2561.method_43470("◆ ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43469("minedrop.chat.drop",
                        class_2561.method_43470(player).method_27692(class_124.field_1068),
                        item,
                        source.method_27661().method_27692(class_124.field_1054))
                        .method_27692(class_124.field_1080));
        // Sent to the whole player list through method_43514 with false.
        server.method_3760().method_43514(msg, false);
    }

    // ───────────────────────── admin helpers ─────────────────────────

    public static long balance(class_3222 player) { return data(player).balance; }

    public static void setBalance(class_3222 player, long cents) {
        // The value is in cents; negatives are clamped to 0.
        data(player).balance = Math.max(0, cents);
        dirty(player);
        sendState(player);
    }

    public static void resetFreeCase(class_3222 player) {
        // Zero makes the free case available at once, because openCase refuses only while now is
        // below freeCaseAt.
        data(player).freeCaseAt = 0;
        dirty(player);
        sendState(player);
    }
}
