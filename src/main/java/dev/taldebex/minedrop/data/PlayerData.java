/*
 * Holds one player's coin balance, item vault, counters and recent feed history, and converts them
 * to and from a compound tag. Every add method goes through addSeparate, which draws each slot's
 * uid from the shared nextUid counter; load raises that counter past every stored uid so later
 * adds do not reuse one. Only addMerged checks VAULT_LIMIT; addSeparate and addSplit append
 * without a size check.
 */
package dev.taldebex.minedrop.data;

import dev.taldebex.minedrop.net.Payloads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;

public final class PlayerData {
    public static final long START_BALANCE = 0;
    public static final int VAULT_LIMIT = 600;

    /** One vault slot, identified by a stable {@code uid}. */
    public static final class Entry {
        public final long uid;
        /**
         * Not final: addMerged grows this stack in place when it tops up a matching slot.
         */
        public class_1799 stack;

        public Entry(long uid, class_1799 stack) {
            this.uid = uid;
            this.stack = stack;
        }
    }

    public long balance = START_BALANCE;
    public final List<Entry> vault = new ArrayList<>();
    public long nextUid = 1;

    /**
     * Only saved and loaded in this class, with load clamping negative values to zero.
     */
    public long exchangeSequence;

    public long freeCaseAt;
    public int casesOpened;
    public int upgradesWon;
    public int upgradesLost;
    public long bestDrop;
    public long totalDeposited;
    public int crashRounds;
    public int crashBest;

    /** Recent results for the activity feed. */
    public final List<Payloads.FeedEntry> history = new ArrayList<>();
    /**
     * Not enforced in this class; save writes every non-empty history entry.
     */
    public static final int HISTORY_LIMIT = 30;

    /**
     * Linear scan that returns the first slot with that uid, or null when none matches.
     */
    public Entry find(long uid) {
        for (Entry e : vault) {
            if (e.uid == uid) return e;
        }
        return null;
    }

    /** Adds a stack as its OWN slot, never merged, tagged with a stable uid. */
    public Entry addSeparate(class_1799 stack) {
        // Post-increment: with nextUid at 5 the slot gets uid 5 and the counter moves on to 6.
        Entry e = new Entry(nextUid++, stack);
        vault.add(e);
        return e;
    }

    /**
     * Splits one deposit into slots of at most the max stack size and
     * returns the uids of the new slots.
     */
    public List<Long> addSplit(class_1799 stack) {
        List<Long> uids = new ArrayList<>();
        int left = stack.method_7947();
        // Clamped to at least 1 so the loop below always makes progress, even if the reported max
        // stack size is zero.
        int max = Math.max(1, stack.method_7914());

        // Example: 130 items with a max of 64 become slots of 64, 64 and 2, and three uids are
        // returned.
        while (left > 0) {
            int n = Math.min(left, max);
            uids.add(addSeparate(stack.method_46651(n)).uid);
            left -= n;
        }

        return uids;
    }

    /** Tops up matching slots first, then spills into new slots while the
     * vault has room. Returns how many items did not fit (vault full). */
    public int addMerged(class_1799 stack) {
        int left = stack.method_7947();
        int max = stack.method_7914();

        for (Entry e : vault) {
            if (left <= 0) break;
            // A slot qualifies when method_31577 reports the two stacks as matching and the slot
            // is below the max; full slots are passed over.
            if (class_1799.method_31577(e.stack, stack) && e.stack.method_7947() < max) {
                int move = Math.min(left, max - e.stack.method_7947());
                e.stack.method_7933(move);
                left -= move;
            }
        }

        // Example: 100 items, max 64, one matching slot holding 50: the top-up moves 14, leaving
        // 86, then new slots of 64 and 22 follow. With the vault at 599 slots only one new slot of
        // 64 is added and 22 is returned.
        while (left > 0 && vault.size() < VAULT_LIMIT) {
            int move = Math.min(left, max);
            addSeparate(stack.method_46651(move));
            left -= move;
        }

        return left;
    }

    public class_2487 save(class_7225.class_7874 registries) {
        class_2487 t = new class_2487();
        t.method_10544("balance", balance);
        t.method_10544("nextUid", nextUid);
        t.method_10544("exchangeSequence", exchangeSequence);
        t.method_10544("freeCaseAt", freeCaseAt);
        t.method_10569("casesOpened", casesOpened);
        t.method_10569("upgradesWon", upgradesWon);
        t.method_10569("upgradesLost", upgradesLost);
        t.method_10544("bestDrop", bestDrop);
        t.method_10544("totalDeposited", totalDeposited);
        t.method_10569("crashRounds", crashRounds);
        t.method_10569("crashBest", crashBest);

        class_2499 list = new class_2499();

        for (Entry e : vault) {
            // Empty stacks are dropped, so their slots and uids do not survive a save and load.
            if (e.stack.method_7960()) continue;

            class_2487 et = new class_2487();
            et.method_10544("uid", e.uid);
            et.method_10566("item", e.stack.method_57358(registries));
            list.add(et);
        }

        t.method_10566("vault", list);

        class_2499 hist = new class_2499();

        for (Payloads.FeedEntry e : history) {
            if (e.stack().method_7960()) continue;

            class_2487 h = new class_2487();
            // the item tag holds at most one max stack; the full count is stored separately
            h.method_10566("item", e.stack()
                    .method_46651(Math.min(e.stack().method_7947(), e.stack().method_7914()))
                    .method_57358(registries));
            // Example: a history stack of 200 with a max of 64 writes a 64-count item tag plus
            // count 200, which load then restores.
            h.method_10569("count", e.stack().method_7947());
            h.method_10569("color", e.color());
            h.method_10569("kind", e.kind());
            h.method_10582("source", e.source());
            h.method_10582("detail", e.detail());
            hist.add(h);
        }

        t.method_10566("history", hist);

        return t;
    }

    public static PlayerData load(class_2487 t, class_7225.class_7874 registries) {
        PlayerData d = new PlayerData();
        d.balance = t.method_10537("balance");
        // Stored values below 1 fall back to 1, matching a fresh object's starting counter.
        d.nextUid = Math.max(1, t.method_10537("nextUid"));
        d.exchangeSequence = Math.max(0, t.method_10537("exchangeSequence"));
        d.freeCaseAt = t.method_10537("freeCaseAt");
        d.casesOpened = t.method_10550("casesOpened");
        d.upgradesWon = t.method_10550("upgradesWon");
        d.upgradesLost = t.method_10550("upgradesLost");
        d.bestDrop = t.method_10537("bestDrop");
        d.totalDeposited = t.method_10537("totalDeposited");
        d.crashRounds = t.method_10550("crashRounds");
        d.crashBest = t.method_10550("crashBest");

        // nextUid is kept above every loaded uid
        class_2499 list = t.method_10554("vault", 10);

        for (int i = 0; i < list.size(); i++) {
            class_2487 et = list.method_10602(i);
            class_1799 st = class_1799.method_57359(registries, et.method_10562("item"));
            if (!st.method_7960()) {
                long uid = et.method_10537("uid");
                d.vault.add(new Entry(uid, st));
                // Example: a stored nextUid of 5 with loaded uids 3 and 9 leaves nextUid at 10.
                d.nextUid = Math.max(d.nextUid, uid + 1);
            }
        }

        class_2499 hist = t.method_10554("history", 10);

        for (int i = 0; i < hist.size(); i++) {
            class_2487 h = hist.method_10602(i);
            class_1799 st = class_1799.method_57359(registries, h.method_10562("item"));
            if (!st.method_7960()) {
                // Type 3 is the NBT int tag; when present the count is clamped to 1..320, so a
                // stored 500 loads as 320, and when absent the decoded item's own count stays.
                if (h.method_10573("count", 3)) st.method_7939(Math.max(1, Math.min(320, h.method_10550("count"))));
                d.history.add(new Payloads.FeedEntry(st, h.method_10550("color"),
                        h.method_10550("kind"), h.method_10558("source"), h.method_10558("detail")));
            }
        }

        return d;
    }
}
