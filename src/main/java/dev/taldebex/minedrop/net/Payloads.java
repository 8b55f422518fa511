/*
 * Defines every custom payload the mod sends between server and client, each as a record
 * implementing class_8710 with a TYPE built by typeOf and a CODEC over class_9129 buffers.
 * Payloads holding lists or maps use hand-written write and read pairs, which must consume fields
 * in exactly the order they were produced. Fixed-shape payloads compose field codecs with getters
 * and a constructor. Items travel as registry entries through the shared ITEM codec. register()
 * binds eight payloads for server-to-client and eight for client-to-server, while VaultItem and
 * FeedEntry are only pieces nested inside State and Feed.
 */
package dev.taldebex.minedrop.net;

import dev.taldebex.minedrop.MineDrop;
import dev.taldebex.minedrop.cases.CaseDef;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Network payloads.
 */
public final class Payloads {

    /**
     * Five distinct int codes from 0 to 4, one for each named source such as a case, an upgrade or
     * a crash round.
     */
    public static final int FROM_CASE = 0;
    public static final int FROM_ENCHANTED_CASE = 1;
    public static final int FROM_UPGRADE = 2;
    public static final int FROM_RED_ZONE = 3;
    public static final int FROM_CRASH = 4;

    private Payloads() {}

    /**
     * Wraps MineDrop.id(name) in a class_9154, so every TYPE below lives in the mod's id
     * namespace; the generic T lets each record's TYPE field keep its own record type without a
     * cast.
     */
    private static <T extends class_8710> class_8710.class_9154<T> typeOf(String name) {
        return new class_8710.class_9154<>(MineDrop.id(name));
    }

    // Items are sent as entries of the item registry.
    private static final class_9139<class_9129, class_1792> ITEM = class_9135.method_56365(class_7924.field_41197);

    // --- S2C --------------------------------------------------------------------

    /** Server config, price tables and case definitions. */
    public record Catalog(Map<class_1792, Long> prices, Map<class_2960, Long> enchants,
                          List<CaseDef> cases, double caseRtp, double upgradeRtp,
                          double upgradeMaxChance, long freeCooldownMs, int vaultLimit) implements class_8710 {
        /**
         * Identity of this payload: method_56479 returns it, and register() pairs it with CODEC in
         * the server-to-client registry.
         */
        public static final class_9154<Catalog> TYPE = typeOf("catalog");
        /**
         * Delegates to the instance write and the static read below, so those two methods alone
         * define the wire layout.
         */
        public static final class_9139<class_9129, Catalog> CODEC =
                class_9139.method_56438((v, b) -> v.write(b), Catalog::read);

        /**
         * Layout: the price count, then an item and a long per entry; the enchant count, then an
         * id and a long per entry; the case count, then each CaseDef; then three doubles, a long
         * and an int. Map iteration order decides entry order, and the reader does not depend on
         * it because it rebuilds hash maps.
         */
        void write(class_9129 b) {
            b.method_10804(prices.size());
            prices.forEach((it, price) -> { ITEM.encode(b, it); b.method_10791(price); });
            b.method_10804(enchants.size());
            enchants.forEach((id, price) -> { b.method_10812(id); b.method_10791(price); });
            b.method_10804(cases.size());
            for (CaseDef c : cases) c.write(b);
            b.method_52940(caseRtp);
            b.method_52940(upgradeRtp);
            b.method_52940(upgradeMaxChance);
            b.method_10791(freeCooldownMs);
            b.method_10804(vaultLimit);
        }
        /**
         * Reads each count first and loops that many times, so the counts written by write must
         * match the entries that follow. A key repeated in the stream keeps only its last price.
         * With two items priced 5 and 9, the stream holds 2, item, 5, item, 9 and yields a
         * two-entry map.
         */
        static Catalog read(class_9129 b) {
            int n = b.method_10816();
            // Sized at twice the entry count, so n entries stay under the default load factor
            // without a rehash.
            Map<class_1792, Long> prices = new HashMap<>(n * 2);
            for (int i = 0; i < n; i++) prices.put(ITEM.decode(b), b.method_10792());
            int m = b.method_10816();
            Map<class_2960, Long> ench = new HashMap<>();
            for (int i = 0; i < m; i++) ench.put(b.method_10810(), b.method_10792());
            int c = b.method_10816();
            List<CaseDef> cases = new ArrayList<>(c);
            for (int i = 0; i < c; i++) cases.add(CaseDef.read(b));
            // Java evaluates constructor arguments left to right, so the three doubles, the
            // cooldown long and the vault limit are read in the order write emitted them;
            // reordering these arguments would shift every field.
            return new Catalog(prices, ench, cases, b.readDouble(), b.readDouble(), b.readDouble(),
                    b.method_10792(), b.method_10816());
        }
        /**
         * Returns TYPE, the key under which register() stored CODEC; every payload record here
         * implements it the same way.
         */
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /**
     * One vault entry. State writes the uid before its stack and reads them back in that order.
     */
    public record VaultItem(long uid, class_1799 stack) {}

    /** Full player state. exchangeSequence is read as 0 when absent. */
    public record State(long balance, List<VaultItem> vault, long freeCaseInMs,
                        int casesOpened, int upgradesWon, int upgradesLost,
                        long bestDrop, int crashRounds, int crashBest,
                        long exchangeSequence) implements class_8710 {
        public static final class_9154<State> TYPE = typeOf("state");
        public static final class_9139<class_9129, State> CODEC =
                class_9139.method_56438((v, b) -> v.write(b), State::read);

        /**
         * Writes the balance, then the vault as a count followed by uid and stack pairs, then the
         * counters in record order, ending with exchangeSequence as the final long.
         */
        void write(class_9129 b) {
            b.method_10791(balance);
            b.method_10804(vault.size());
            for (VaultItem v : vault) { b.method_10791(v.uid); class_1799.field_48349.encode(b, v.stack); }
            b.method_10791(freeCaseInMs);
            b.method_10804(casesOpened);
            b.method_10804(upgradesWon);
            b.method_10804(upgradesLost);
            b.method_10791(bestDrop);
            b.method_10804(crashRounds);
            b.method_10804(crashBest);
            b.method_10791(exchangeSequence);
        }
        static State read(class_9129 b) {
            long balance = b.method_10792();
            int n = b.method_10816();
            List<VaultItem> vault = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                long uid = b.method_10792();
                vault.add(new VaultItem(uid, class_1799.field_48349.decode(b)));
            }
            // Arguments are read left to right in write order. Only the last one checks
            // isReadable, so a buffer that ends right after crashBest decodes with
            // exchangeSequence 0, while every earlier field is read unconditionally.
            return new State(balance, vault, b.method_10792(), b.method_10816(), b.method_10816(), b.method_10816(),
                    b.method_10792(), b.method_10816(), b.method_10816(),
                    b.isReadable() ? b.method_10792() : 0L);
        }
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** Per drop: index, stack and enchanted flag; followed by the uids. */
    public record CaseResult(String caseId, List<Integer> drops, List<class_1799> stacks,
                             List<Boolean> enchanted, List<Long> uids) implements class_8710 {
        public static final class_9154<CaseResult> TYPE = typeOf("case_result");
        public static final class_9139<class_9129, CaseResult> CODEC =
                class_9139.method_56438((v, b) -> v.write(b), CaseResult::read);

        /**
         * Drops, stacks and enchanted are parallel lists indexed together, so stacks and enchanted
         * need at least as many elements as drops or get(i) throws. Uids carry their own count and
         * may differ in length: with two drops and three uids, the stream holds 2, two triples,
         * then 3 and three longs.
         */
        void write(class_9129 b) {
            b.method_10814(caseId);
            b.method_10804(drops.size());
            for (int i = 0; i < drops.size(); i++) {
                b.method_10804(drops.get(i)); class_1799.field_48349.encode(b, stacks.get(i));
                b.method_52964(enchanted.get(i));
            }
            b.method_10804(uids.size());
            for (long u : uids) b.method_10791(u);
        }
        /**
         * Rebuilds the three parallel lists from one shared count, so they always come out the
         * same length, and then reads the separate uid count.
         */
        static CaseResult read(class_9129 b) {
            String id = b.method_19772();
            int n = b.method_10816();
            List<Integer> drops = new ArrayList<>(n);
            List<class_1799> stacks = new ArrayList<>(n);
            List<Boolean> ench = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                drops.add(b.method_10816());
                stacks.add(class_1799.field_48349.decode(b));
                ench.add(b.readBoolean());
            }
            int m = b.method_10816();
            List<Long> uids = new ArrayList<>(m);
            for (int i = 0; i < m; i++) uids.add(b.method_10792());
            return new CaseResult(id, drops, stacks, ench, uids);
        }
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** Outcome of an upgrade roll. */
    public record UpgradeResult(boolean win, double chance, double roll, boolean secret,
                                boolean secretHit, double mult, int count, long bonus) implements class_8710 {
        public static final class_9154<UpgradeResult> TYPE = typeOf("upgrade_result");
        public static final class_9139<class_9129, UpgradeResult> CODEC =
                class_9139.method_56438((v, b) -> v.write(b), UpgradeResult::read);
        /**
         * Fixed layout in record component order: a boolean, two doubles, two booleans, a double,
         * an int and a long. read must mirror this exactly.
         */
        void write(class_9129 b) {
            b.method_52964(win); b.method_52940(chance); b.method_52940(roll);
            b.method_52964(secret); b.method_52964(secretHit); b.method_52940(mult);
            b.method_10804(count); b.method_10791(bonus);
        }
        /**
         * Each argument consumes the next field, relying on left-to-right evaluation to match the
         * write order.
         */
        static UpgradeResult read(class_9129 b) {
            return new UpgradeResult(b.readBoolean(), b.readDouble(), b.readDouble(),
                    b.readBoolean(), b.readBoolean(), b.readDouble(), b.method_10816(), b.method_10792());
        }
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /**
     * One feed line, which is not a payload on its own and travels only inside Feed. color goes
     * out through method_53002 and comes back with readInt, while kind uses the same int pair as
     * the other records.
     */
    public record FeedEntry(class_1799 stack, int color, int kind, String source, String detail) {
        public void write(class_9129 b) {
            class_1799.field_48349.encode(b, stack);
            b.method_53002(color);
            b.method_10804(kind);
            b.method_10814(source);
            b.method_10814(detail);
        }
        public static FeedEntry read(class_9129 b) {
            return new FeedEntry(class_1799.field_48349.decode(b), b.readInt(), b.method_10816(), b.method_19772(), b.method_19772());
        }
    }

    /**
     * Sends a count followed by each FeedEntry; an empty list encodes as just a zero count.
     */
    public record Feed(List<FeedEntry> entries) implements class_8710 {
        public static final class_9154<Feed> TYPE = typeOf("feed");
        public static final class_9139<class_9129, Feed> CODEC =
                class_9139.method_56438((v, b) -> v.write(b), Feed::read);
        void write(class_9129 b) {
            b.method_10804(entries.size());
            for (FeedEntry e : entries) e.write(b);
        }
        static Feed read(class_9129 b) {
            int n = b.method_10816();
            List<FeedEntry> l = new ArrayList<>(n);
            for (int i = 0; i < n; i++) l.add(FeedEntry.read(b));
            return new Feed(l);
        }
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** New crash round. */
    public record CrashStart(long bet, int autoX100, long launchInMs) implements class_8710 {
        public static final class_9154<CrashStart> TYPE = typeOf("crash_start");
        /**
         * Built from three codec and getter pairs plus the constructor. The pairs must stay in
         * constructor parameter order, because decoded values are passed to CrashStart::new by
         * position.
         */
        public static final class_9139<class_9129, CrashStart> CODEC =
                class_9139.method_56436(class_9135.field_48551, CrashStart::bet,
                        class_9135.field_48550, CrashStart::autoX100,
                        class_9135.field_48551, CrashStart::launchInMs, CrashStart::new);
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    public record CrashEnd(boolean won, int cashX100, int crashX100, long payout) implements class_8710 {
        public static final class_9154<CrashEnd> TYPE = typeOf("crash_end");
        /**
         * Same pattern with four pairs, whose order must match the CrashEnd parameters won,
         * cashX100, crashX100 and payout.
         */
        public static final class_9139<class_9129, CrashEnd> CODEC =
                class_9139.method_56905(class_9135.field_48547, CrashEnd::won,
                        class_9135.field_48550, CrashEnd::cashX100,
                        class_9135.field_48550, CrashEnd::crashX100,
                        class_9135.field_48551, CrashEnd::payout, CrashEnd::new);
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** Feedback text for the player; error flags a failure. */
    public record Notice(class_2561 text, boolean error) implements class_8710 {
        public static final class_9154<Notice> TYPE = typeOf("notice");
        /**
         * Text is decoded first and the error flag second, then both are handed to the constructor
         * in that order.
         */
        public static final class_9139<class_9129, Notice> CODEC =
                class_9139.method_56435(class_8824.field_48540, Notice::text,
                        class_9135.field_48547, Notice::error, Notice::new);
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    // --- C2S --------------------------------------------------------------------
    public record RequestSync() implements class_8710 {
        /**
         * RequestSync has no components, so its codec is built from this one INSTANCE, no
         * component is written, and the payload is told apart only by its TYPE.
         */
        public static final RequestSync INSTANCE = new RequestSync();
        public static final class_9154<RequestSync> TYPE = typeOf("request_sync");
        public static final class_9139<class_9129, RequestSync> CODEC = class_9139.method_56431(INSTANCE);
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    public record OpenCase(String caseId, int count) implements class_8710 {
        public static final class_9154<OpenCase> TYPE = typeOf("open_case");
        /**
         * caseId and count are the only fields, decoded in parameter order.
         */
        public static final class_9139<class_9129, OpenCase> CODEC =
                class_9139.method_56435(class_9135.field_48554, OpenCase::caseId,
                        class_9135.field_48550, OpenCase::count, OpenCase::new);
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    public record Deposit(int slot, boolean sameType) implements class_8710 {
        public static final class_9154<Deposit> TYPE = typeOf("deposit");
        /**
         * Carries an int slot followed by a boolean flag, decoded in that order.
         */
        public static final class_9139<class_9129, Deposit> CODEC =
                class_9139.method_56435(class_9135.field_48550, Deposit::slot,
                        class_9135.field_48547, Deposit::sameType, Deposit::new);
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    public static final int VAULT_SELL = 0;
    public static final int VAULT_WITHDRAW = 1;

    public record VaultAction(int action, List<Long> uids) implements class_8710 {
        public static final class_9154<VaultAction> TYPE = typeOf("vault_action");
        /**
         * The uids list codec is made by applying method_56433 to the long codec field_48551 with
         * method_58000(1024). It follows the action int on the wire.
         */
        public static final class_9139<class_9129, VaultAction> CODEC =
                class_9139.method_56435(class_9135.field_48550, VaultAction::action,
                        class_9135.field_48551.method_56433(class_9135.method_58000(1024)),
                        VaultAction::uids, VaultAction::new);
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** uids[i] is paired with counts[i]; at most 12 entries. */
    public record Upgrade(List<Long> uids, List<Integer> counts, long coins,
                          class_1792 target, int targetCount) implements class_8710 {
        public static final class_9154<Upgrade> TYPE = typeOf("upgrade");
        public static final class_9139<class_9129, Upgrade> CODEC =
                class_9139.method_56438((v, b) -> v.write(b), Upgrade::read);
        /**
         * Each uid is written with its count right after it, so counts needs at least as many
         * elements as uids, and any extra counts are never written. write accepts any size, so the
         * limit of 12 only applies on decode.
         */
        void write(class_9129 b) {
            b.method_10804(uids.size());
            for (int i = 0; i < uids.size(); i++) { b.method_10791(uids.get(i)); b.method_10804(counts.get(i)); }
            b.method_10791(coins);
            ITEM.encode(b, target);
            b.method_10804(targetCount);
        }
        static Upgrade read(class_9129 b) {
            int n = b.method_10816();
            // Rejects the count before allocating lists. Counts from 0 to 12 pass, while 13 or a
            // negative value stops decoding with a DecoderException.
            if (n < 0 || n > 12) {
                throw new DecoderException("Invalid MineDrop upgrade item count: " + n);
            }
            List<Long> uids = new ArrayList<>(n);
            List<Integer> counts = new ArrayList<>(n);
            for (int i = 0; i < n; i++) { uids.add(b.method_10792()); counts.add(b.method_10816()); }
            // Reads coins, then the target item through ITEM, then targetCount, in the order write
            // emitted them.
            return new Upgrade(uids, counts, b.method_10792(), ITEM.decode(b), b.method_10816());
        }
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** Exchange of selected stacks for a target item; 1 to 12 entries. */
    public record Exchange(long sequence, List<Long> uids, List<Integer> counts,
                           class_1792 target, int targetCount,
                           long expectedSource, long expectedTarget) implements class_8710 {
        public static final class_9154<Exchange> TYPE = typeOf("exchange");
        public static final class_9139<class_9129, Exchange> CODEC =
                class_9139.method_56438((v, b) -> v.write(b), Exchange::read);
        /**
         * The sequence comes first, then uid and count pairs, the target item, targetCount and the
         * two expected longs.
         */
        void write(class_9129 b) {
            b.method_10791(sequence);
            b.method_10804(uids.size());
            for (int i = 0; i < uids.size(); i++) { b.method_10791(uids.get(i)); b.method_10804(counts.get(i)); }
            ITEM.encode(b, target);
            b.method_10804(targetCount);
            b.method_10791(expectedSource);
            b.method_10791(expectedTarget);
        }
        static Exchange read(class_9129 b) {
            long sequence = b.method_10792();
            int n = b.method_10816();
            // Unlike Upgrade, an empty selection is rejected too: an n of 0 throws, as does 13,
            // while 1 to 12 pass.
            if (n < 1 || n > 12) {
                throw new DecoderException("Invalid MineDrop exchange item count: " + n);
            }
            List<Long> uids = new ArrayList<>(n);
            List<Integer> counts = new ArrayList<>(n);
            for (int i = 0; i < n; i++) { uids.add(b.method_10792()); counts.add(b.method_10816()); }
            // expectedSource is read before expectedTarget to match write. Both are longs, so
            // swapping the two reads would exchange their values without any decode error.
            return new Exchange(sequence, uids, counts, ITEM.decode(b), b.method_10816(), b.method_10792(), b.method_10792());
        }
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    public record CrashBet(long bet, int autoX100) implements class_8710 {
        public static final class_9154<CrashBet> TYPE = typeOf("crash_bet");
        /**
         * bet then autoX100, decoded in parameter order with the same two codecs as the first two
         * fields of CrashStart.
         */
        public static final class_9139<class_9129, CrashBet> CODEC =
                class_9139.method_56435(class_9135.field_48551, CrashBet::bet,
                        class_9135.field_48550, CrashBet::autoX100, CrashBet::new);
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    public record CrashCashout() implements class_8710 {
        public static final CrashCashout INSTANCE = new CrashCashout();
        public static final class_9154<CrashCashout> TYPE = typeOf("crash_cashout");
        /**
         * Like RequestSync, a payload with no fields whose codec is built from the single
         * INSTANCE.
         */
        public static final class_9139<class_9129, CrashCashout> CODEC = class_9139.method_56431(INSTANCE);
        public class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /**
     * Must run before any of these payloads is encoded or decoded, because these registrations map
     * each TYPE to its CODEC for one direction.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(Catalog.TYPE, Catalog.CODEC);
        PayloadTypeRegistry.playS2C().register(State.TYPE, State.CODEC);
        PayloadTypeRegistry.playS2C().register(CaseResult.TYPE, CaseResult.CODEC);
        PayloadTypeRegistry.playS2C().register(UpgradeResult.TYPE, UpgradeResult.CODEC);
        PayloadTypeRegistry.playS2C().register(Feed.TYPE, Feed.CODEC);
        PayloadTypeRegistry.playS2C().register(Notice.TYPE, Notice.CODEC);
        PayloadTypeRegistry.playS2C().register(CrashStart.TYPE, CrashStart.CODEC);
        PayloadTypeRegistry.playS2C().register(CrashEnd.TYPE, CrashEnd.CODEC);

        // The client-to-server set. Upgrade and Exchange are the two whose read enforces a range
        // on the entry count.
        PayloadTypeRegistry.playC2S().register(RequestSync.TYPE, RequestSync.CODEC);
        PayloadTypeRegistry.playC2S().register(OpenCase.TYPE, OpenCase.CODEC);
        PayloadTypeRegistry.playC2S().register(Deposit.TYPE, Deposit.CODEC);
        PayloadTypeRegistry.playC2S().register(VaultAction.TYPE, VaultAction.CODEC);
        PayloadTypeRegistry.playC2S().register(Upgrade.TYPE, Upgrade.CODEC);
        PayloadTypeRegistry.playC2S().register(Exchange.TYPE, Exchange.CODEC);
        PayloadTypeRegistry.playC2S().register(CrashBet.TYPE, CrashBet.CODEC);
        PayloadTypeRegistry.playC2S().register(CrashCashout.TYPE, CrashCashout.CODEC);
    }
}
