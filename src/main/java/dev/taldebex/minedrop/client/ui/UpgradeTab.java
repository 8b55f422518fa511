package dev.taldebex.minedrop.client.ui;

import dev.taldebex.minedrop.client.ClientData;
import dev.taldebex.minedrop.economy.Money;
import dev.taldebex.minedrop.economy.UpgradeRules;
import dev.taldebex.minedrop.net.Payloads;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7833;
import org.lwjgl.glfw.GLFW;

/**
 * Item upgrade: stake vault items and coins against a chosen target
 * (chance = stake x RTP / target, capped). Phases: idle (build stake + pick target)
 * -> wait (for the server) -> spin -> result.
 */
@Environment(EnvType.CLIENT)
public final class UpgradeTab extends Tab {
    /**
     * This caps the number of distinct vault stacks in the stake, not the total item count.
     */
    private static final int MAX_ITEMS = 12;
    @Environment(EnvType.CLIENT)
    private enum Phase { IDLE, WAIT, SPIN, RESULT }

    /**
     * Insertion order decides tile order and the order of uids sent in the packet.
     */
    private final Map<Long, Integer> stake = new LinkedHashMap<>();   // uid -> staked count
    private class_1792 target;
    private int targetCount = 1;                  // fixed multi-target count -- multiplies the target value
    private boolean popupOpen;                    // "how many to stake/target?" modal
    private Long popupUid;                        // null => sets the target count; else a vault uid
    private int popupMax = 1;
    private class_1799 popupStack = class_1799.field_8037;
    /**
     * Four digits keep the count at most 9999.
     */
    private final TextInput popupInput = new TextInput(4, c -> c >= '0' && c <= '9', class_2561.method_43470("1"), () -> { });
    private final TextInput coins = new TextInput(12, TextInput.digits(), class_2561.method_43470("0"), () -> { });
    private final TextInput search = new TextInput(32, null, class_2561.method_43471("minedrop.ui.search"),
            () -> catTarget = 0);
    private float invScroll, invTarget, catScroll, catTarget;

    // spin + result
    private Phase phase = Phase.IDLE;
    /**
     * This is in screen.time() units. It is reset on each phase change and drives all timing.
     */
    private float phaseStart;
    private float pointer = 90;                   // pointer angle, degrees
    private float spinFrom, spinTo, spinDur;
    private boolean win;
    private double lockedChance;
    private int lastSeg;
    private class_1799 lockedTarget = class_1799.field_8037;
    private final List<class_1799> lockedItems = new ArrayList<>();
    private long lockedCoins, lockedStake;
    private static final int GOLD = 0xFFFFC53D, ZONE_RED = 0xFFFF3B3B;
    private boolean secret, secretHit;
    private boolean secretBurst;                 // one-shot: pop a confetti burst when the gate reveals
    private double secretMult = 1;
    private int secretCount;
    private long secretBonus;
    /**
     * The reveal check keys on −1, so this must be reset for every new result.
     */
    private float secretAt = -1;                  // when the gate revealed; -1 = not yet
    private float stopAngle, wobbleAmp;
    private float lastTickAt = -1;
    private boolean burst;
    private final List<Spark> sparks = new ArrayList<>();
    @Environment(EnvType.CLIENT)
    private static final class Spark {
        float x, y, vx, vy, life, max; int color;
    }
    // vault uids held when the upgrade started; only these are listed while waiting/spinning
    private final Set<Long> preUids = new HashSet<>();
    private long heldBal;                         // balance minus staked coins (locked during spin)

    /** Active multiplier filter of the quick-pick presets; 0 = none. */
    private double multFilter;

    public UpgradeTab(MineDropScreen screen) {
        super(screen);
    }

    @Override
    public boolean busy() {
        return phase == Phase.SPIN || phase == Phase.WAIT;
    }

    @Override
    public Long heldBalance() {
        return phase == Phase.WAIT || phase == Phase.SPIN ? heldBal : null;
    }

    @Override
    public void onState() {
        // drop stakes for items you no longer own (sold / filtered out)
        var it = stake.entrySet().iterator();
        // The iterator is used so entries can be dropped mid-loop without a
        // concurrent-modification error.
        while (it.hasNext()) {
            var e = it.next();
            var v = ClientData.vaultItem(e.getKey());
            if (v == null) {
                it.remove();
            } else {
                // A surviving stake is clamped to 1..current count, so a stack that shrank since
                // staking never stakes more than it holds.
                e.setValue(Math.max(1, Math.min(e.getValue(), v.stack().method_7947())));
            }
        }
    }

    @Override
    public void tick() {
        // a result that never arrives shouldn't deadlock the tab
        if (phase == Phase.WAIT && screen.time() - phaseStart > 4) {
            phase = Phase.IDLE;
        }
    }

    /**
     * A negative value from Money.parse counts as no coins.
     */
    private long coinsCents() {
        long c = Money.parse(coins.value);
        return c < 0 ? 0 : c;
    }

    private class_1799 stakeStack(long uid) {
        var it = ClientData.vaultItem(uid);
        if (it == null) {
            return class_1799.field_8037;
        }
        // A uid not in the stake defaults to a count of 1. The result is always clamped to what
        // the vault stack holds.
        int n = Math.max(1, Math.min(stake.getOrDefault(uid, 1), it.stack().method_7947()));
        return it.stack().method_46651(n);
    }

    /** What you're staking = sum of the STAKED portion of each item + your coins. */
    private long stakeValue() {
        long v = 0;
        for (long uid : stake.keySet()) {
            v += ClientData.prices.value(stakeStack(uid));
        }
        // Coins count only up to the current balance, matching the coin tile shown on the stake
        // card.
        return v + Math.min(coinsCents(), ClientData.balance);
    }

    /** What your target is worth ({@code targetCount} of it). */
    private long targetValue() {
        // The target uses the base price times the fixed count, while stakes are priced per actual
        // staked stack.
        return target == null ? 0 : ClientData.prices.base(target) * targetCount;
    }

    /** How far the "target count" field may go: 64 for stackable items, 16 otherwise. */
    private static int maxTargetCount(class_1792 item) {
        // A maximum stack above 1 means stackable, which allows 64. Otherwise only 16 are allowed.
        return new class_1799(item).method_7914() > 1 ? 64 : 16;
    }

    /** Picks the target, resetting a fixed count whenever the item actually changes. */
    private void setTarget(class_1792 item) {
        if (item != target) {
            targetCount = 1;
        }
        target = item;
    }

    /** Win chance for staking {@code stakeV} against {@code targetV}, capped at the max. */
    private double chance(long stakeV, long targetV) {
        // A target not worth more than the stake, or an empty stake, gives 0. That also keeps the
        // upgrade button disabled and hides the chance tooltip.
        if (stakeV <= 0 || targetV <= stakeV) {
            return 0;
        }
        // The result is linear in stake/target until the cap. With an RTP of 0.9, staking 1,000
        // for a 3,000 target gives 0.3.
        return Math.min(ClientData.upgradeMaxChance, stakeV * ClientData.upgradeRtp / targetV);
    }

    private void start() {
        long coinsC = coinsCents();
        // The shortfall is computed only after it is known to be positive. stakeValue() caps coins
        // at the balance, but sending more than that is refused here.
        if (coinsC > ClientData.balance) {
            screen.notice(class_2561.method_43469("minedrop.notice.no_money",
                    Money.format(coinsC - ClientData.balance)), true);
            return;
        }
        phase = Phase.WAIT;
        phaseStart = screen.time();
        lockedTarget = new class_1799(target, targetCount);
        lockedItems.clear();
        var uids = new ArrayList<Long>();
        var counts = new ArrayList<Integer>();
        for (long uid : stake.keySet()) {
            var st = stakeStack(uid);
            if (st.method_7960()) {
                continue;
            }
            lockedItems.add(st);
            uids.add(uid);
            counts.add(st.method_7947());
        }
        lockedCoins = coinsC;
        // This must run after the target and coins are captured but before the stake is cleared in
        // onResult. It stays the displayed stake value until the tab goes back to IDLE.
        lockedStake = stakeValue();   // total you're wagering -- locked for the whole spin
        preUids.clear();
        // This is a snapshot of the vault at start. While WAIT or SPIN is active, any vault entry
        // that appears afterwards is left out of the item list until the phase ends.
        for (var v : ClientData.vault) {
            preUids.add(v.uid());
        }
        // The coins were already checked against the balance, so this never goes negative.
        // heldBalance() exposes it only during WAIT and SPIN.
        heldBal = ClientData.balance - coinsC;   // balance shown while you spin
        // This is a provisional value from client prices. onResult overwrites it with the server's
        // chance before the spin starts.
        lockedChance = chance(lockedStake, targetValue());
        secret = false;
        secretHit = false;
        secretAt = -1;
        ClientPlayNetworking.send(new Payloads.Upgrade(uids, counts, coinsC, target, targetCount));
    }

    public void onResult(Payloads.UpgradeResult p) {
        win = p.win();
        lockedChance = p.chance();
        secret = p.secret();
        secretHit = p.secretHit();
        secretMult = p.mult();
        secretCount = p.count();
        secretBonus = p.bonus();
        secretAt = -1;   // set when the gate reveals during the spin
        // The win arc spans 90 ± chance×180 degrees, so the arc starts at 90 − chance×180 and is
        // chance×360 degrees wide. A roll below the chance lands inside it. With chance 0.25 the
        // arc runs from 45 to 135, and a roll of 0.1 stops at 45 + 36 = 81 degrees.
        float arcStart = (float) (90 - p.chance() * 180);
        float finalDeg = arcStart + (float) (p.roll() * 360);
        spinFrom = pointer;
        // Java's % keeps the sign of the dividend, so the +360 and second % bring the offset into
        // 0..360. For example, from 90 to 81 the offset is 351, never −9, so the wheel always
        // turns forward.
        float delta = (((finalDeg - spinFrom) % 360) + 360) % 360;
        // Whole extra turns are added before the offset, so spinTo ≡ finalDeg (mod 360). From 90
        // with 5 turns: 90 + 1800 + 351 = 2241, and 2241 mod 360 = 81.
        spinTo = spinFrom + 360 * (ClientData.fast ? 2 : 5) + delta;
        spinDur = ClientData.fast ? 1.5f : 5.6f;
        // Seeded from the start angle, so the first spin frame doesn't click just because lastSeg
        // still holds an old segment.
        lastSeg = (int) Math.floor(spinFrom / 10f);
        phase = Phase.SPIN;
        phaseStart = screen.time();
        // The stake and coin field are cleared only when a result arrives. If WAIT times out, the
        // tab returns to IDLE with the stake intact.
        stake.clear();
        coins.set("");
    }

    @Override
    public void render(Ui ui, float x, float y, float w, float h) {
        if (!ClientData.catalogReceived) {
            return;
        }
        float now = screen.time();
        updateSpin(now, ui.dt);

        boolean frozen = phase != Phase.IDLE;
        long sv = frozen ? lockedStake : stakeValue();
        long tv = targetValue();
        double ch = frozen ? lockedChance : chance(sv, tv);

        float topH = clamp(h * 0.5f, 132, 250);
        // 1.3538799 is 0.76 + 0.42×√2, the tip radius plus the diagonal of the sword icon drawn at
        // 0.42R. If either factor in renderDial changes, this must change too. R is picked so that
        // reach ≤ topH/2 + 2 and R ≤ 15% of the width. For example, topH 200 and w 600 give R ≈
        // 75.3 and reach ≈ 102.
        float R = Math.min((topH / 2f + 2f) / SWORD_REACH, w * 0.15f);    // fit the sword inside the stage
        float reach = R * SWORD_REACH;                                   // where the stage cards must clear
        float dcx = x + w / 2f;
        // With R fitted to topH/2 + 2, a centre 2 px above the middle keeps the sword's lower
        // reach within the stage height.
        float dcy = y + topH / 2f - 2f;                     // dial centre, vertically centred in the stage
        // The side cards fill the width left between the edge and the sword's reach, with an 8 px
        // gap.
        float side = dcx - reach - 8 - x;                   // side cards stop just outside the sword's reach

        renderStakeCard(ui, x, y + 4, side, topH - 8, sv, frozen);
        renderTargetCard(ui, dcx + reach + 8, y + 4, side, topH - 8, sv, tv, ch, now);
        renderDial(ui, dcx, dcy, R, ch, now);

        // upgrade button -- always present; disabled until both a target and a stake exist
        float by = y + topH + 2, bw = Math.max(150, R * 2.3f);
        // The 0.01 floor matches the catalog's reach limit, so every listed target can be upgraded
        // to.
        boolean ok = !frozen && target != null && ch >= UpgradeRules.MIN_CHANCE;
        var label = class_2561.method_43471("minedrop.ui.upgrade").method_27692(class_124.field_1067);
        // This label replaces "upgrade" only while the stake exists and the target is worth no
        // more than it.
        if (!frozen && target != null && tv <= sv && sv > 0) {
            label = class_2561.method_43471("minedrop.ui.target_cheap");   // target value is at or below stake
        }
        Widgets.button(ui, "upgrade", dcx - bw / 2, by, bw, 24, label, Widgets.Style.PRIMARY, ok, this::start);
        // how many times the target is worth your stake
        if (!frozen && target != null && sv > 0 && tv > sv) {
            String mult = String.format(Locale.ROOT, "x%.2f", (double) tv / sv);
            Draw.text(ui.g, class_2561.method_43470(mult).method_27692(class_124.field_1067),
                    dcx + bw / 2 + 10, by + 8, 0xFFFFD21F);
        }
        // hint at the secret gate so people know upgrading can pay out more
        class_2561 hint = class_2561.method_43469("minedrop.ui.secret_hint",
                Math.round(UpgradeRules.SECRET_CHANCE * 100),
                UpgradeRules.multText(UpgradeRules.SECRET_MULTS[0]),
                UpgradeRules.multText(UpgradeRules.SECRET_MULTS[UpgradeRules.SECRET_MULTS.length - 1]));
        float hx = dcx - bw / 2 - 12 - Draw.width(hint);
        // The hint and its diamond are drawn only when they fit, with 14 px spare, left of the
        // button.
        if (hx - 14 > x) {
            diamond(ui.g, hx - 8, by + 12, 9, 1f, 0xFFFF6B6B, 0xFFB3121E, null, 0);
            Draw.text(ui.g, hint, hx, by + 8, 0xFFE07A7A);
        }

        float bottomY = by + 32;
        float bh = y + h - bottomY;
        renderBottom(ui, x, bottomY, w, bh, sv, frozen);

        if (popupOpen) {
            renderPopup(ui, x, y, w, h);
        }
    }

    /** Bottom row: your items (left) and the target catalog (right). */
    private void renderBottom(Ui ui, float x, float bottomY, float w, float bh, long sv, boolean frozen) {
        float gap = 10;
        float lw = (w - gap) / 2;
        renderInventory(ui, x, bottomY, lw, bh, frozen);
        renderCatalog(ui, x + lw + gap, bottomY, w - lw - gap, bh, sv, frozen);
    }

    // ---- count popup ----

    /** Open the "how many?" modal. {@code uid == null} sets the multi target count
     *  ({@code max} = the allowed target count, {@code initial} = the current count);
     *  otherwise it stakes that many of a vault stack ({@code max} = the stack size). */
    private void openPopup(Long uid, class_1799 stack, int max, int initial) {
        popupOpen = true;
        popupUid = uid;
        // A maximum of 0 or less still opens the popup with a maximum of 1.
        popupMax = Math.max(1, max);
        popupStack = stack.method_46651(1);
        popupInput.value = String.valueOf(Math.max(1, Math.min(initial, popupMax)));
        popupInput.focused = true;
        popupInput.onEnter = this::confirmPopup;
        popupInput.onEscape = () -> popupOpen = false;
    }

    private void confirmPopup() {
        int n;
        // An empty or non-numeric entry falls back to the maximum. The field takes at most 4
        // digits, so parsing can't overflow.
        try {
            n = Integer.parseInt(popupInput.value.trim());
        } catch (NumberFormatException e) {
            n = popupMax;
        }
        // Whatever was typed, the count ends up in 1..popupMax.
        n = Math.max(1, Math.min(popupMax, n));
        if (popupUid == null) {
            targetCount = n;
        } else {
            stake.put(popupUid, n);
        }
        popupOpen = false;
        Sfx.click();
    }

    @Override
    public boolean keyPressed(int key) {
        if (!popupOpen) {
            return false;   // let keystrokes fall through to the global ESC = close handler
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) {   // ESC closes only the popup, never the menu
            popupOpen = false;
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            confirmPopup();
            return true;
        }
        return false;
    }

    private void renderPopup(Ui ui, float x, float y, float w, float h) {
        class_332 g = ui.g;
        // lift the modal above the rest of the tab
        g.method_51448().method_22903();
        Draw.lift(g, 450);
        ui.beginModal(x - 10, y - 10, w + 20, h + 20);

        Draw.round(g, x - 4, y - 4, w + 8, h + 8, 8, 0xB0000000);
        float btnW = Math.max(Draw.width(class_2561.method_43471("minedrop.ui.cancel")),
                Draw.width(class_2561.method_43471("minedrop.ui.remove"))) + 16;   // wide enough for "Remove"
        float pw = Math.max(200, 24 + btnW * 3 + 12), ph = 104;   // 3 buttons must fit in one row
        float px = x + (w - pw) / 2, py = y + (h - ph) / 2;
        Draw.glow(g, px + pw / 2, py + ph / 2, pw * 0.7f, 0x30FFD21F);
        Draw.roundGrad(g, px, py, pw, ph, 8, 0xFF1D1F25, 0xFF141519);
        Draw.roundOutline(g, px, py, pw, ph, 8, 1, 0xFF3A3420);
        boolean forTarget = popupUid == null;
        Draw.center(g, Draw.fit(class_2561.method_43471(forTarget
                ? "minedrop.ui.how_many_get" : "minedrop.ui.how_many_stake")
                .method_27692(class_124.field_1067), (int) pw - 16), px + pw / 2, py + 9, 0xFFF2F3F5, 1, false);
        Draw.item(g, popupStack, px + 12, py + 26, 24);
        g.method_51448().method_22903();
        Draw.lift(g, 200);   // over the popup slab
        Draw.text(g, class_2561.method_43470(Draw.fit(popupStack.method_7964().getString(), (int) pw - 52)), px + 42, py + 28, 0xFFF2F3F5);
        Draw.text(g, class_2561.method_43469("minedrop.ui.max_count", popupMax), px + 42, py + 40, 0xFF5E6470);
        g.method_51448().method_22909();
        popupInput.render(ui, px + 12, py + 56, 56, 18, false);
        float cx = px + 74;
        String[] keys = {"1", "½", "minedrop.ui.max"};
        for (int i = 0; i < keys.length; i++) {
            class_2561 l = i < 2 ? class_2561.method_43470(keys[i]) : class_2561.method_43471(keys[i]);
            float cw = Draw.width(l) + 14;
            int idx = i;
            Widgets.chip(ui, "pop" + i, cx, py + 57, cw, 16, l, false, true, () ->
                    popupInput.value = String.valueOf(idx == 0 ? 1 : idx == 1 ? Math.max(1, popupMax / 2) : popupMax));
            cx += cw + 4;
        }
        // Two buttons share the row for a target count and three for a stake, with 6 px gaps.
        float bw = (pw - 24 - (forTarget ? 6 : 12)) / (forTarget ? 2 : 3);
        float bx = px + 12, byy = py + ph - 26;
        Widgets.button(ui, "popOk", bx, byy, bw, 18, class_2561.method_43471("minedrop.ui.ok"),
                Widgets.Style.PRIMARY, true, this::confirmPopup);
        Widgets.button(ui, "popCancel", bx + bw + 6, byy, bw, 18, class_2561.method_43471("minedrop.ui.cancel"),
                Widgets.Style.GHOST, true, () -> popupOpen = false);
        if (!forTarget) {
            Widgets.button(ui, "popRemove", bx + (bw + 6) * 2, byy, bw, 18, class_2561.method_43471("minedrop.ui.remove"),
                    Widgets.Style.RED, stake.containsKey(popupUid), () -> {
                        stake.remove(popupUid);
                        popupOpen = false;
                    });
        }

        ui.endModal();
        g.method_51448().method_22909();   // close the lift scope
    }

    /** Drives the wheel spin + the result's hold and sfx. */
    private void updateSpin(float now, float dt) {
        if (phase == Phase.SPIN) {
            float t = (now - phaseStart) / spinDur;
            pointer = spinFrom + (spinTo - spinFrom) * easeOutQuint(t);

            int seg = (int) Math.floor(pointer / 10f);   // 36 segments x 10 deg
            if (seg != lastSeg) {
                lastSeg = seg;
                // Segment crossings are throttled to at most one click every 0.033 time units, so
                // fast early rotation doesn't stack sounds.
                if (now - lastTickAt > 0.033f) {
                    lastTickAt = now;
                    // Pitch falls from 2.0 at the start to 1.25 at t = 1 and stays there if t
                    // overshoots.
                    Sfx.tick(1.25f + 0.75f * (1f - Math.min(1f, t)));
                }
            }
            // secret gate: reveal + burst early in the spin
            if (secret && secretAt < 0 && t >= 0.22f) {
                secretAt = now;
                secretBurst = true;
                Sfx.secret();
                screen.notice(class_2561.method_43471("minedrop.notice.secret"), ZONE_RED);
            }
            if (t >= 1) {
                // spinTo can be thousands of degrees. The stop angle is reduced to 0..360 so the
                // held pointer and the next spinFrom stay small.
                stopAngle = ((spinTo % 360) + 360) % 360;
                pointer = stopAngle;
                phase = Phase.RESULT;
                phaseStart = now;
                burst = true;
                if (secretHit) {
                    Sfx.ultra();
                } else if (win) {
                    Sfx.win();
                } else {
                    Sfx.lose();
                }
            }
        } else if (phase == Phase.RESULT) {
            float tau = now - phaseStart;
            pointer = stopAngle;
            // A secret hit holds the result 3.6 time units, and any other result holds 2.6, before
            // returning to IDLE.
            if (tau > (secretHit ? 3.6f : 2.6f)) {
                phase = Phase.IDLE;
                // This normalizes again so the next spin's delta and segment count start from a
                // 0..360 angle.
                pointer = ((pointer % 360) + 360) % 360;
            }
        }
    }

    private static float wrap180(float a) {
        return ((a + 180) % 360 + 360) % 360 - 180;
    }

    private static float angDist(float a, float b) {
        return Math.abs(wrap180(a - b));
    }

    /** Empty-slot hint: three stacked chevrons pointing in {@code dir}, bobbing to read as motion. */
    private void emptyChevrons(class_332 g, float cx, float cy, float s, int dir, float time) {
        Draw.glow(g, cx, cy, s * 1.6f, 0x33FFD21F);
        float bob = (float) Math.sin(time * 2f) * 2.0f * dir;   // slow bob along the pointing direction
        for (int i = -1; i <= 1; i++) {
            int col = i == 0 ? 0xFFFFD21F : 0x66FFD21F;
            Draw.chevron(g, cx, cy + i * s * 0.42f + bob, s, s * 0.5f, s * 0.2f, dir, col);
        }
    }

    private void renderStakeCard(Ui ui, float x, float y, float w, float h, long sv, boolean frozen) {
        class_332 g = ui.g;
        boolean res = phase == Phase.RESULT;
        int edge = res && !win ? 0xFF5A2A2A : 0xFF2B2E36;
        Draw.roundGrad(g, x, y, w, h, 8, 0xFF17181D, 0xFF121317);
        Draw.roundOutline(g, x, y, w, h, 8, 1, edge);
        Draw.center(g, class_2561.method_43471("minedrop.ui.stake_title").method_27692(class_124.field_1067),
                x + w / 2, y + 10, 0xFFF2F3F5, 1, false);

        // bottom row: coins input + quick chips. Sizes adapt so the bar never overflows the card.
        float cy = y + h - 24;
        float px = x + 8, pw = w - 16;
        class_2561 coinsLabel = class_2561.method_43471("minedrop.ui.coins");
        Draw.text(g, coinsLabel, px, cy + 5, 0xFF9097A3);
        float ix = px + Draw.width(coinsLabel) + 6;
        // The coin field stays between 40 and 90 px and leaves 96 px for the chips.
        float iw = Math.max(40, Math.min(90, pw - (ix - px) - 96));   // leave room for the chips
        if (frozen) {
            Draw.round(g, ix, cy, iw, 18, 4, 0xFF101116);
            Draw.text(g, lockedCoins > 0 ? Money.format(lockedCoins) : "0", ix + 5, cy + 5.5f, 0xFF5E6470);
        } else {
            coins.render(ui, ix, cy, iw, 18, false);
            if (coinsCents() > ClientData.balance) {
                Draw.roundOutline(g, ix, cy, iw, 18, 4, 1, 0xFFFF4D4D);
            }
        }
        float chx = ix + iw + 4;
        String[] chips = {"½", "minedrop.ui.max", "minedrop.ui.reset"};
        for (int i = 0; i < chips.length; i++) {
            class_2561 l = i == 0 ? class_2561.method_43470(chips[i]) : class_2561.method_43471(chips[i]);
            float cw = Draw.width(l) + 10;
            // Chips that don't fit are dropped from the end, so ½ always survives first.
            if (chx + cw > px + pw) {
                break;   // never bleed past the card
            }
            int idx = i;
            Widgets.chip(ui, "coin" + i, chx, cy + 1, cw, 16, l, false, !frozen, () -> {
                switch (idx) {
                    case 0 -> coins.set(Money.format(ClientData.balance / 2).replace(" ", ""));
                    case 1 -> coins.set(Money.format(ClientData.balance).replace(" ", ""));
                    default -> coins.set("");
                }
            });
            chx += cw + 3;
        }

        // staged tiles
        var items = new ArrayList<class_1799>();
        var uids = new ArrayList<Long>();
        if (frozen) {
            items.addAll(lockedItems);
        } else {
            for (long uid : stake.keySet()) {
                var st = stakeStack(uid);
                if (!st.method_7960()) {
                    items.add(st);
                    uids.add(uid);
                }
            }
        }
        var coinsC = frozen ? lockedCoins : Math.min(coinsCents(), ClientData.balance);
        float areaY = y + 22;
        float areaH = cy - 18 - areaY;   // leave a bottom strip for the running total

        if (items.isEmpty() && coinsC <= 0) {
            if (!frozen) {
                // empty well: a hint plus chevrons
                Draw.center(g, Draw.fit(class_2561.method_43471("minedrop.ui.stake_hint"), (int) w - 12),
                        x + w / 2, y + 22, 0xFF5E6470, 1, false);
                emptyChevrons(g, x + w / 2, areaY + areaH / 2 + 8, Math.min(w, areaH) * 0.24f, 1, ui.time);
            }
            return;
        }
        int n = items.size() + (coinsC > 0 ? 1 : 0);
        // Columns aim for 30 px tiles, at least 1 and no more than the tile count. A 120 px card
        // gives 4 columns.
        int cols = Math.max(1, Math.min(n, (int) ((pw + 4) / 30)));
        float ts = Math.min(30, (pw - 4 * (cols - 1)) / cols);
        int rows = (n + cols - 1) / cols;
        float gw = cols * ts + (cols - 1) * 4;
        float gh = rows * (ts + 4) - 4;
        float gx = x + (w - gw) / 2;
        float gy = areaY + Math.max(0, (areaH - gh) / 2);
        for (int i = 0; i < items.size(); i++) {
            var st = items.get(i);
            float tx = gx + (i % cols) * (ts + 4);
            float ty = gy + (i / cols) * (ts + 4);
            // Tiles that would overlap the running-total strip are not drawn.
            if (ty + ts > cy - 14) {
                break;
            }
            int rc = Theme.tier(ClientData.prices.value(st)).color;
            Draw.round(g, tx, ty, ts, ts, 4, Draw.lerp(0xFF1D1F25, rc, 0.15f));
            Draw.rect(g, tx + 2, ty + ts - 2, tx + ts - 2, ty + ts - 1, rc);
            Draw.item(g, st, tx + (ts - 18) / 2, ty + (ts - 18) / 2, 18);
            // count (and loss dimming) drawn over the item
            g.method_51448().method_22903();
            Draw.lift(g, 210);
            if (st.method_7947() > 1) {
                var c = String.valueOf(st.method_7947());
                Draw.text(g, class_2561.method_43470(c), tx + ts - 2 - Draw.width(c), ty + ts - 10,
                        0xFFF2F3F5, 1, true);
            }
            if (res && !win) {
                Draw.round(g, tx, ty, ts, ts, 4, 0x99300A0A);
            }
            g.method_51448().method_22909();
            if (ui.over(tx, ty, ts, ts)) {
                ui.tooltip(st);
            }
            if (!frozen) {
                // right-click un-stakes the stack; any other click picks how many
                long uid = uids.get(i);
                ui.hit(tx, ty, ts, ts, (b, s) -> {
                    Sfx.click();
                    var v = ClientData.vaultItem(uid);
                    // A right click, or a stack that has left the vault, removes the stake instead
                    // of opening the popup.
                    if (b == 1 || v == null) {
                        stake.remove(uid);
                    } else {
                        openPopup(uid, v.stack(), v.stack().method_7947(),
                                stake.getOrDefault(uid, 1));
                    }
                });
            }
        }
        if (coinsC > 0) {
            int i = items.size();
            float tx = gx + (i % cols) * (ts + 4);
            float ty = gy + (i / cols) * (ts + 4);
            // The coin tile takes the next grid slot and is skipped if it would overlap the total.
            if (ty + ts <= cy - 14) {
                Draw.round(g, tx, ty, ts, ts, 4, 0xFF2A2410);
                Draw.coin(g, tx + ts / 2 - 6, ty + 4, 12);
                g.method_51448().method_22903();
                Draw.lift(g, 210);
                Draw.center(g, class_2561.method_43470(Draw.fit(Money.shortFormat(coinsC), (int) ts - 2)),
                        tx + ts / 2, ty + ts - 10, 0xFFFFD21F, 1, false);
                g.method_51448().method_22909();
            }
        }
        // running total of what you're staking, centred under the tiles
        String total = Money.format(sv);
        float mw = Draw.moneyWidth(total, 1);
        Draw.money(g, total, x + (w - mw) / 2, cy - 13, res && !win ? 0xFFFF4D4D : 0xFFFFD21F, 1, false);
    }

    private void renderTargetCard(Ui ui, float x, float y, float w, float h, long sv, long tv, double ch, float now) {
        class_332 g = ui.g;
        boolean res = phase == Phase.RESULT;
        boolean ultra = res && secretHit;
        int edge = res ? (!win ? 0xFFFF4D4D : ultra ? GOLD : 0xFF3BD671) : 0xFF2B2E36;
        Draw.roundGrad(g, x, y, w, h, 8, res ? Draw.lerp(0xFF17181D, edge, 0.12f) : 0xFF17181D, 0xFF121317);
        Draw.roundOutline(g, x, y, w, h, 8, res ? 1.5f : 1, edge);
        Draw.center(g, class_2561.method_43471("minedrop.ui.target_title").method_27692(class_124.field_1067),
                x + w / 2, y + 10, 0xFFF2F3F5, 1, false);

        // the showpiece: the TARGET, big (the locked one during the whole spin), with its $ value below.
        class_1799 shown = phase == Phase.IDLE
                ? (target == null ? class_1799.field_8037 : new class_1799(target, targetCount))
                : lockedTarget;
        if (shown.method_7960()) {
            Draw.center(g, Draw.fit(class_2561.method_43471("minedrop.ui.target_hint"), (int) w - 12),
                    x + w / 2, y + 22, 0xFF5E6470, 1, false);
            emptyChevrons(g, x + w / 2, y + h / 2 + 8, Math.min(w, h) * 0.22f, -1, ui.time);
            return;
        }
        // During WAIT, SPIN and RESULT the value comes from the locked target, not from whatever
        // is picked now.
        long value = ClientData.prices.base(shown.method_7909()) * shown.method_7947();
        int rc = Theme.tier(value).color;
        float cx = x + w / 2, cy = y + h * 0.46f;
        float icon = Math.min(h * 0.42f, w * 0.42f);

        // if YOU WIN: the target grows in with an ease-out-back scale while rays turn behind it
        float pop = res && win ? easeOutBack((now - phaseStart) / 0.5f) : 1f;
        Draw.rays(g, cx, cy, icon * 1.2f, 12, ui.time * 18f, Draw.withAlpha(res ? edge : rc, 50));
        Draw.glow(g, cx, cy, icon * 1.1f, Draw.withAlpha(res ? edge : rc, 110));
        float s = icon * (0.9f + 0.1f * pop) * (res && win ? 1.1f : 1f);
        float bob = (float) Math.sin(ui.time * 2.4f) * 2;   // gentle float
        Draw.item(g, shown, cx - s / 2, cy - s / 2 + bob, s);
        if (shown.method_7947() > 1 && !ultra) {
            g.method_51448().method_22903();
            Draw.lift(g, 235);
            var cnt = "×" + shown.method_7947();
            Draw.text(g, class_2561.method_43470(cnt).method_27692(class_124.field_1067),
                    cx + s / 2 - Draw.width(cnt) + 2, cy + s / 2 - 6 + bob, 0xFFF2F3F5, 1, true);
            g.method_51448().method_22909();
        }
        if (res && !win) {
            // a loss: the prize is dimmed under a red X
            g.method_51448().method_22903();
            Draw.lift(g, 220);
            Draw.round(g, cx - s / 2 - 4, cy - s / 2 - 4, s + 8, s + 8, 6, 0x88101116);
            Draw.cross(g, cx, cy, s * 0.6f, 3, 0xCCFF4D4D);
            g.method_51448().method_22909();
        }
        // the target's name + its $ value
        float textY = y + h - 30;
        g.method_51448().method_22903();
        Draw.lift(g, 230);
        Draw.center(g, Draw.fit(shown.method_7964().getString(), (int) w - 12), cx, textY, 0xFFF2F3F5);
        String v = Money.format(value);
        float mw = Draw.moneyWidth(v, 1);
        Draw.money(g, v, cx - mw / 2, textY + 13, rc, 1, false);
        g.method_51448().method_22909();

        if (ultra) {
            // ULTRA: the secret count as a chip on the icon, plus the bonus in the top-left corner
            g.method_51448().method_22903();
            Draw.lift(g, 240);
            var m = class_2561.method_43470("×" + secretCount).method_27692(class_124.field_1067);
            float pw = Draw.width(m) + 10;
            Draw.roundGrad(g, cx + s / 2 - pw / 2, cy - s / 2 - 4, pw, 13, 6.5f, 0xFFFFE27A, 0xFFE0A000);
            Draw.center(g, m, cx + s / 2, cy - s / 2 - 1, 0xFF1A1405, 1, false);
            if (secretBonus > 0) {
                String bonusText = "+" + Money.format(secretBonus);
                Draw.money(g, bonusText, x + 10, y + 24, GOLD, 1, true);
            }
            g.method_51448().method_22909();
        }
        if (ui.over(cx - icon / 2, cy - icon / 2, icon, icon)) {
            ui.tooltip(shown);
        }
        if (phase == Phase.IDLE) {
            float ry = y + 22;   // under the TARGET title
            // multi-target: how many of the item you go for
            class_2561 n = class_2561.method_43470("×" + targetCount).method_27692(class_124.field_1067);
            float bs = 14;
            float nw = Math.max(26, Draw.width(n) + 10);
            // This is reached only when target is set, because an empty shown stack returned
            // above.
            int max = maxTargetCount(target);
            Widgets.chip(ui, "tcMinus", x + 8, ry, bs, bs, class_2561.method_43470("−"), false, targetCount > 1,
                    () -> targetCount = Math.max(1, targetCount - (class_437.method_25442() ? 10 : 1)));
            Widgets.chip(ui, "tcValue", x + 8 + bs + 3, ry, nw, bs, n, true, true,
                    () -> openPopup(null, new class_1799(target), max, targetCount));
            Widgets.chip(ui, "tcPlus", x + 8 + bs + 3 + nw + 3, ry, bs, bs, class_2561.method_43470("+"), false, targetCount < max,
                    () -> targetCount = Math.min(max, targetCount + (class_437.method_25442() ? 10 : 1)));
            // X clears the target -- keeping it in sync with the catalog's own toggle-off
            ui.hit(x + w - 18, y + 4, 14, 14, (b, sh) -> {
                Sfx.click();
                setTarget(null);
            });
            Draw.cross(g, x + w - 11, y + 11, 5, 1.3f,
                    ui.over(x + w - 18, y + 4, 14, 14) ? 0xFFFF4D4D : 0xFF5E6470);
        }
    }

    /** The dial: outer ticks, a rim with 8 rivets, the win arc, the optional secret gate,
     *  a centre readout and the sword pointer. */
    private void renderDial(Ui ui, float cx, float cy, float R, double chance, float now) {
        class_332 g = ui.g;
        boolean res = phase == Phase.RESULT;
        float tau = res ? now - phaseStart : 0;
        // The win/lose colour ramps in over 0.3 after the result and is 0 outside RESULT.
        float rb = res ? clamp(tau / 0.3f, 0, 1) : 0;   // win/lose color blend ramp
        boolean ultra = res && secretHit;
        int resCol = !win ? 0xFFFF4D4D : ultra ? GOLD : 0xFF3BD671;
        float pulse = res ? 0.5f + 0.5f * (float) Math.sin(tau * 8) : 0;   // breathes on the arc while held

        // halo + a shockwave ring that blasts out on the result
        Draw.glow(g, cx, cy, R * 1.35f, Draw.lerp(0x22FFD21F, Draw.withAlpha(resCol, (int) (50 + 40 * pulse)), rb));
        if (res && tau < 0.8f) {
            float p = tau / 0.8f;
            float rr = R * (1 + 0.4f * easeOutQuart(p));
            Draw.ring(g, cx, cy, rr, rr + 2.5f * (1 - p) + 0.5f, 0, 360,
                    Draw.withAlpha(resCol, (int) (160 * (1 - p))));
        }

        // 72 outer ticks (every 5 deg), every 6th longer+brighter
        for (int i = 0; i < 72; i++) {
            double a = Math.toRadians(i * 5);
            float c = (float) Math.cos(a), s = (float) Math.sin(a);
            boolean big = i % 6 == 0;
            float r0 = R * 1.03f, r1 = R * (big ? 1.11f : 1.07f);
            Draw.line(g, cx + c * r0, cy + s * r0, cx + c * r1, cy + s * r1, big ? 1.2f : 0.8f,
                    big ? 0xFF4A4E58 : 0xFF33363E);
        }
        // The half-angle must use the same chance×180 as onResult, or the pointer would stop
        // outside the drawn arc on a win. At chance 0.25 the arc covers 90 of 360 degrees, which
        // is 25%.
        float arc = (float) (chance * 180);   // half-angle of the win arc, centred on 90 deg
        Draw.ring(g, cx, cy, R * 1.13f, R * 1.16f, 0, 360, 0xFF101114);   // rim lip
        Draw.ring(g, cx, cy, R * 1.11f, R * 1.13f, 0, 360, 0xFF55505A);   // rim face
        // 8 square rivets on the rim, every 45 deg
        for (int i = 0; i < 8; i++) {
            double rivetAngle = Math.toRadians(i * 45 + 22.5);
            float px = Math.round(cx + (float) Math.cos(rivetAngle) * R * 1.12f);
            float py = Math.round(cy + (float) Math.sin(rivetAngle) * R * 1.12f);
            Draw.rect(g, px - 2, py - 2, px + 2, py + 2, 0xFF15141A);   // dark border
            Draw.rect(g, px - 1, py - 1, px + 1, py + 1, 0xFFB6A778);   // flat face
            Draw.rect(g, px - 1, py - 1, px + 1, py, 0xFFE1D4AE);       // glint on the upper half
        }
        // thin separator between the rim and the face
        Draw.ring(g, cx, cy, R * 0.965f, R * 0.985f, 0, 360, 0xFF2A2C33);
        // the win arc's outer edge; on a result it blends to the result color
        if (chance > 0) {
            Draw.ring(g, cx, cy, R * 0.965f, R * 0.99f, 90 - arc, 90 + arc, Draw.lerp(0xFFF5A000, resCol, rb));
        }
        Draw.ring(g, cx, cy, R * 0.74f, R * 0.92f, 0, 360, 0xFF1D1F24);             // band back face
        // the win arc glows in the band, shading toward the edges
        if (chance > 0) {
            Draw.ring(g, cx, cy, R * 0.74f, R * 0.92f, 90 - arc, 90 + arc, d -> {
                // The distance is 0 at the arc's centre and 1 at its edges. The floor avoids
                // division by zero at tiny chances.
                float dist = Math.abs(d - 90f) / Math.max(0.001f, arc);
                int c = Draw.lerp(0xFFE8540F, 0xFFFFD21F, (float) Math.pow(dist, 0.7));
                return rb > 0 ? Draw.lerp(c, resCol, rb * (0.5f + 0.3f * pulse)) : c;
            });
        }
        // secret gate sits in the band, centred on the arc
        if (secret && (secretAt >= 0 || res)) {
            renderSecretZone(ui, cx, cy, R, chance, now, tau);
        }
        // hub: a ring and a radial-graded disc
        Draw.ring(g, cx, cy, R * 0.7f, R * 0.74f, 0, 360, 0xFF0F1013);
        Draw.radial(g, cx, cy, R * 0.7f, 0xFF1D1E23, 0xFF141519);
        // faint guide ticks across the face
        for (int i = 0; i < 40; i++) {
            double a = Math.toRadians(i * 9);
            float c = (float) Math.cos(a), s = (float) Math.sin(a);
            Draw.line(g, cx + c * R * 0.6f, cy + s * R * 0.6f, cx + c * R * 0.66f, cy + s * R * 0.66f, 1, 0xFF26282E);
        }
        // centre readout: the result text, or the chance zoomed 2x when it fits the hub
        g.method_51448().method_22903();
        Draw.lift(g, 10);
        if (res) {
            String key = ultra ? "minedrop.ui.ultra" : win ? "minedrop.ui.win" : "minedrop.ui.lose";
            var t = class_2561.method_43471(key).method_27692(class_124.field_1067);
            // Result text is zoomed 2x only while twice its width stays within 1.2R.
            float sc = Draw.width(t) * 2 > R * 1.2f ? 1 : 2;   // zoom 2x if it still fits the hub
            Draw.center(g, t, cx, cy - 4 * sc - (secret ? 3 : 0), Draw.alpha(resCol, 0.2f + 0.8f * rb), sc, false);
        } else if (chance > 0) {
            String pct = String.format(Locale.ROOT, "%.1f%%", chance * 100);
            // The trailing ".0" is trimmed first, so 25.0% shows as 25%. A tiny chance that
            // formats as 0.0% is then replaced below with <0.1%.
            if (pct.endsWith(".0%")) {
                pct = pct.substring(0, pct.length() - 3) + "%";
            }
            if (chance * 100 < 0.1) {
                pct = "<0.1%";
            }
            var t = class_2561.method_43470(pct).method_27692(class_124.field_1067);
            // The percentage uses a looser 1.36R bound than the result text before dropping to 1x.
            float sc = Draw.width(t) * 2 <= R * 1.36f ? 2 : 1;   // zoom 2x when it fits the hub
            float tw = Draw.width(t) * sc;
            Draw.slot(g, Math.round(cx - tw / 2 - 5), Math.round(cy - 4 * sc - 7), tw + 10, 8 * sc + 8, 0xFF0D1017);
            Draw.center(g, t, Math.round(cx), Math.round(cy - 4 * sc - 3), 0xFFFFF3C4, sc, true);
            // the chance caption under the percentage
            Draw.center(g, class_2561.method_43471("minedrop.ui.chance_label"),
                    Math.round(cx), Math.round(cy + 4 * sc + 4), 0xFFC3CAD7, 1, true);
            if (ui.over(cx - tw / 2 - 5, cy - 4 * sc - 7, tw + 10, 8 * sc + 8)) {
                ui.tooltip(List.of(class_2561.method_43469("minedrop.ui.chance",
                        String.format(Locale.ROOT, "%.2f%%", chance * 100))));
            }
        } else {
            // no chance yet: two chevrons glow in the hub
            float s = R * 0.5f;
            Draw.glow(g, cx, cy, s, 0x40FFD21F);
            Draw.chevron(g, cx, cy - s * 0.12f, s * 0.9f, s * 0.46f, s * 0.2f, -1, 0xFFFFD21F);
            Draw.chevron(g, cx, cy + s * 0.3f, s * 0.9f, s * 0.46f, s * 0.2f, -1, 0xFF7A6408);
        }
        g.method_51448().method_22909();

        if (ultra) {
            renderMultiplierPill(ui, cx, cy + R * 0.44f, R, now, tau);
        }

        double a = Math.toRadians(pointer);
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        float size = R * SWORD_SIZE, tipR = R * TRACK_INNER;   // tip sits in the inner track
        float tipX = cx + c * tipR, tipY = cy + s * tipR;
        g.method_51448().method_22903();
        // rotate the item pose so the sword points along the pointer angle
        g.method_51448().method_46416(tipX, tipY, 0);
        // The icon is drawn from (−16,0) to (0,16), so its corner at the origin sits at tipR and
        // the far corner (−16,16) points at 135 degrees. Adding 225 turns that corner onto the
        // pointer angle, so the blade extends outward along the pointer.
        g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(pointer + 225));
        float k = size / 16f;   // item icons are 16px -> scale to the design's size
        g.method_51448().method_22905(k, k, 1);
        g.method_51427(SWORD, -16, 0);
        g.method_51448().method_22909();
        // One-shot: the confetti spawns on the first RESULT frame only.
        if (burst) {
            burst = false;
            if (ultra) {
                spawnSparks(cx, cy + R * 0.44f, -90, 30, GOLD, 180);   // full confetti spray
            }
        }
        drawSparks(g, ui.dt);
    }

    /**
     * The secret gate: a highlighted arc in the band centred on 90 deg with a "?" diamond in it.
     * It pops open when revealed during the spin; on a secret hit it flashes gold, otherwise
     * it fades to grey once the result is in.
     */
    private void renderSecretZone(Ui ui, float cx, float cy, float R, double chance, float now, float tau) {
        class_332 g = ui.g;
        boolean res = phase == Phase.RESULT;
        float zone = (float) UpgradeRules.secretZoneDeg(chance);          // full gate width, degrees
        // ease-out pop when revealed
        float grow = secretAt >= 0 ? Math.max(0, Math.min(1.15f, easeOutBack((now - secretAt) / 0.35f))) : 1f;
        float half = zone / 2 * grow;                     // current half-arc width, degrees
        float qx = cx, qy = cy + R * 0.83f;               // "?" in the middle of the band
        if (secretBurst) {
            secretBurst = false;
            // a confetti spray from the gate as it reveals
            spawnSparks(qx, qy, 90, 22, ZONE_RED, 170);
        }
        int top, edge;
        float alpha = 1f;
        if (res && secretHit) {
            // flashes white, then settles to gold
            float flash = Math.max(0, 1 - tau / 0.5f);
            top = Draw.lerp(GOLD, 0xFFFFFFFF, flash * 0.7f);
            edge = GOLD;
        } else if (res) {
            float f = clamp(tau / 0.6f, 0, 1);            // missed -> grey
            top = Draw.lerp(ZONE_RED, 0xFF55575E, f);
            edge = Draw.lerp(0xFFFFB0B0, 0xFF6A6C73, f);
            alpha = 1 - 0.35f * f;
        } else {
            // armed: a hot warning pulse toward the red
            float pulse = 0.5f + 0.5f * (float) Math.sin(now * 7f);
            top = Draw.lerp(0xFFD21E2A, ZONE_RED, pulse);
            edge = 0xFFFFB0B0;
            Draw.glow(g, qx, qy, R * 0.35f, Draw.withAlpha(ZONE_RED, (int) (70 + 60 * pulse)));
        }
        int topF = Draw.alpha(top, alpha);
        int edgeF = Draw.alpha(edge, alpha);
        // gradient arc in the band, with two crisp edges once it's wide enough to read
        float halfF = Math.max(0.01f, half);
        Draw.ring(g, cx, cy, R * 0.74f, R * 0.92f, 90 - half, 90 + half,
                d -> Draw.lerp(topF, Draw.shade(topF, -0.25f), Math.abs(d - 90f) / halfF));
        // Edge strokes are 0.9 degrees wide, so they only make sense once the half-arc exceeds 1
        // degree.
        if (half > 1) {
            Draw.ring(g, cx, cy, R * 0.74f, R * 0.92f, 90 - half, 90 - half + 0.9f, edgeF);
            Draw.ring(g, cx, cy, R * 0.74f, R * 0.92f, 90 + half - 0.9f, 90 + half, edgeF);
        }
        // "?" diamond -- hidden once the secret is hit
        if (!res || !secretHit) {
            // The diamond follows the gate's growth but never overshoots past full size.
            float s = Math.max(10, R * 0.19f) * Math.min(1f, grow);   // grows in with the gate
            diamond(g, qx, qy, s, 1f, Draw.alpha(0xFFFF6B6B, alpha), Draw.alpha(0xFFB3121E, alpha),
                    class_2561.method_43470("?").method_27692(class_124.field_1067), Draw.alpha(0xFFFFFFFF, alpha));
        }
    }

    /** The x-multiplier pill on an ultra result, popping open with rays and a glow behind it. */
    private void renderMultiplierPill(Ui ui, float tx, float ty, float R, float now, float tau) {
        class_332 g = ui.g;
        float s = Math.max(12, R * 0.26f);
        g.method_51448().method_22903();
        Draw.lift(g, 12);
        // The pill starts 0.1 after the result. The floor at 0 keeps an early or negative ease
        // value from mirroring the scale.
        float open = Math.max(0, easeOutBack((tau - 0.1f) / 0.35f));                      // pop open
        var m = class_2561.method_43470("×" + UpgradeRules.multText(secretMult)).method_27692(class_124.field_1067);
        float pw = Draw.width(m) + 10, ph = 13;
        Draw.rays(g, tx, ty, s * 2.2f * open, 12, now * 40f, Draw.withAlpha(GOLD, 80));
        Draw.glow(g, tx, ty, s * 2f * open, Draw.withAlpha(GOLD, 150));
        // scale the pill around its centre
        g.method_51448().method_22903();
        g.method_51448().method_46416(tx, ty, 0);
        g.method_51448().method_22905(open, open, 1);
        Draw.roundGrad(g, -pw / 2, -ph / 2, pw, ph, ph / 2, 0xFFFFE27A, 0xFFE0A000);
        Draw.roundOutline(g, -pw / 2, -ph / 2, pw, ph, ph / 2, 1, 0xCCFFF6C8);
        Draw.center(g, m, 0, -3.5f, 0xFF1A1405, 1, false);
        g.method_51448().method_22909();
        g.method_51448().method_22909();   // lift
    }

    /** A vector-drawn diamond (rotated square) with an optional glyph on top. */
    private void diamond(class_332 g, float cx, float cy, float s, float scaleX, int top, int bottom,
                         class_2561 label, int textColor) {
        // Degenerate sizes are skipped, so the nested push/pop below never runs on an invisible
        // diamond.
        if (s < 1 || scaleX <= 0.01f) {
            return;
        }
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx, cy, 0);
        g.method_51448().method_22905(scaleX, 1, 1);   // horizontal squash
        g.method_51448().method_22903();
        g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(45));
        Draw.roundGrad(g, -s / 2, -s / 2, s, s, s * 0.2f, top, bottom);
        Draw.roundOutline(g, -s / 2, -s / 2, s, s, s * 0.2f, 1,
                Draw.alpha(0xCCFFF6C8, Draw.alphaOf(top) / 255f));   // rim follows the fill's alpha
        g.method_51448().method_22909();
        // The glyph is drawn only when the diamond is at least 9 px.
        if (label != null && s >= 9) {
            Draw.center(g, label, 0.5f, -3.5f, textColor, 1, false);
        }
        g.method_51448().method_22909();
    }

    private void spawnSparks(float x, float y, float outDeg, int count, int color, float spread) {
        var r = ThreadLocalRandom.current();
        for (int i = 0; i < count; i++) {
            var sp = new Spark();
            // Sparks spread up to spread degrees either side of outDeg.
            double ang = Math.toRadians(outDeg + (r.nextFloat() * 2 - 1) * spread);
            float speed = 35 + r.nextFloat() * 90;
            sp.x = x;
            sp.y = y;
            sp.vx = (float) Math.cos(ang) * speed;
            sp.vy = (float) Math.sin(ang) * speed;
            // Each spark lives 0.45 to 0.9, and its fade uses the share of life left.
            sp.life = sp.max = 0.45f + r.nextFloat() * 0.45f;
            // About a quarter of the sparks are white for contrast.
            sp.color = r.nextFloat() < 0.25f ? 0xFFFFFFFF : color;
            sparks.add(sp);
        }
    }

    private void drawSparks(class_332 g, float dt) {
        if (sparks.isEmpty()) {
            return;
        }
        g.method_51448().method_22903();
        Draw.lift(g, 230);
        // Drag scales with frame time and is floored at 0 for long frames (dt > 0.3125), so
        // velocities never flip sign.
        float drag = Math.max(0, 1 - 3.2f * dt);   // air resistance
        var it = sparks.iterator();
        while (it.hasNext()) {
            var sp = it.next();
            sp.life -= dt;
            if (sp.life <= 0) {
                it.remove();
                continue;
            }
            sp.x += sp.vx * dt;
            sp.y += sp.vy * dt;
            sp.vx *= drag;
            sp.vy *= drag;
            float a = sp.life / sp.max;
            Draw.line(g, sp.x, sp.y, sp.x - sp.vx * 0.05f, sp.y - sp.vy * 0.05f, 1.3f,
                    Draw.withAlpha(sp.color, (int) (255 * a)), Draw.withAlpha(sp.color, 0));
        }
        g.method_51448().method_22909();
    }

    private static final class_1799 SWORD = new class_1799(class_1802.field_8802);
    private static final float TRACK_INNER = 0.76f;   // pointer tip radius, in units of R
    private static final float SWORD_SIZE = 0.42f;    // sword icon size, in units of R
    // how far the sword reaches from the dial centre, in units of R -- the stage cards must clear it
    private static final float SWORD_REACH = 1.3538799f;

    // ---------- your items ----------

    private void renderInventory(Ui ui, float x, float y, float w, float h, boolean frozen) {
        class_332 g = ui.g;
        Draw.round(g, x, y, w, h, 7, 0xFF16171C);
        Draw.roundOutline(g, x, y, w, h, 7, 1, 0xFF2B2E36);
        float px = x + 8, pw = w - 16;
        Widgets.heading(ui, class_2561.method_43471("minedrop.ui.your_items"), px, y + 7);
        int hintW = (int) (pw - Draw.width(class_2561.method_43471("minedrop.ui.your_items")) - 20);
        if (hintW > 30) {
            Draw.right(g, Draw.fit(class_2561.method_43471("minedrop.ui.click_to_stake"), hintW),
                    px + pw, y + 8, 0xFF5E6470, 1);
        }

        float gy = y + 22;
        float gh = y + h - 6 - gy;
        var list = new ArrayList<>(ClientData.vault);
        // While the outcome is pending, only stacks held at start are listed.
        if (phase == Phase.WAIT || phase == Phase.SPIN) {
            list.removeIf(v -> !preUids.contains(v.uid()));   // only what you held before
        }
        // Stacks are sorted by value, highest first.
        list.sort(Comparator.comparingLong((Payloads.VaultItem v) -> ClientData.prices.value(v.stack())).reversed());

        float gap = 4;
        // There are at least 4 columns. Tile width leaves 6 px on the right for the scrollbar.
        int cols = Math.max(4, (int) ((pw + gap) / (42 + gap)));
        float tw = (pw - 6 - gap * (cols - 1)) / cols;
        float th = 42;
        int rows = (list.size() + cols - 1) / cols;
        float content = rows * (th + gap);
        // The scroll target is clamped to the content height, so shrinking lists don't leave the
        // view scrolled past the end.
        invTarget = clamp(invTarget, 0, Math.max(0, content - gh));
        invScroll = approach(invScroll, invTarget, ui.dt);
        // Each wheel notch moves 36 px.
        ui.onScroll(px, gy, pw, gh, a -> invTarget -= (float) a * 36);

        if (list.isEmpty()) {
            Draw.center(g, class_2561.method_43471("minedrop.ui.no_items"), px + pw / 2, gy + gh / 2 - 8, 0xFF5E6470, 1, false);
            Draw.center(g, class_2561.method_43471("minedrop.ui.no_items2"), px + pw / 2, gy + gh / 2 + 4, 0xFF5E6470, 1, false);
        }
        ui.clip(px, gy, px + pw, gy + gh);
        for (int i = 0; i < list.size(); i++) {
            float tx = px + (i % cols) * (tw + gap);
            float ty = gy + (i / cols) * (th + gap) - invScroll;
            // Rows outside the clipped view are skipped.
            if (ty > gy + gh || ty + th < gy) {
                continue;
            }
            var v = list.get(i);
            boolean sel = stake.containsKey(v.uid());
            long val = ClientData.prices.value(v.stack());
            // click: toggle; a multi-count stack asks "how many?" unless shift is held (stakes all)
            boolean hover = Widgets.itemTile(ui, "u" + v.uid(), tx, ty, tw, th, v.stack(), val, sel, frozen && !sel,
                    frozen ? null : (b, s) -> {
                        Sfx.click();
                        // A non-null return means the stack was staked, so this click un-stakes
                        // it.
                        if (stake.remove(v.uid()) != null) {
                            return;                                 // un-staked
                        }
                        // The cap counts distinct vault stacks, not items. It is checked only when
                        // adding, since removing returned above.
                        if (stake.size() >= MAX_ITEMS) {
                            screen.notice(class_2561.method_43469("minedrop.notice.max_items", MAX_ITEMS), true);
                            return;
                        }
                        int cnt = v.stack().method_7947();
                        if (cnt > 1 && !s) {
                            // The popup starts at the full stack. Nothing is staked until it is
                            // confirmed.
                            openPopup(v.uid(), v.stack(), cnt, cnt);   // ask "how many?"
                        } else {
                            stake.put(v.uid(), cnt);
                        }
                    });
            // partial-stake read-out, e.g. "5/20"
            if (sel && stake.get(v.uid()) < v.stack().method_7947()) {
                g.method_51448().method_22903();
                Draw.lift(g, 216);   // over the tile's count readout
                String part = stake.get(v.uid()) + "/" + v.stack().method_7947();
                Draw.round(g, tx + 2, ty + 2, Draw.width(part) + 4, 10, 2, 0xE0FFD21F);
                Draw.text(g, class_2561.method_43470(part), tx + 4, ty + 3, 0xFF1A1405, 1, false);
                g.method_51448().method_22909();
            }
            if (hover) {
                ui.tooltip(v.stack());
            }
        }
        ui.unclip();
        Widgets.scrollbar(ui, px + pw - 3, gy, gh, invScroll, content);
    }

    // ---------- catalog ----------

    private void renderCatalog(Ui ui, float x, float y, float w, float h, long sv, boolean frozen) {
        class_332 g = ui.g;
        Draw.round(g, x, y, w, h, 7, 0xFF16171C);
        Draw.roundOutline(g, x, y, w, h, 7, 1, 0xFF2B2E36);
        float px = x + 8, pw = w - 16;
        Widgets.heading(ui, class_2561.method_43471("minedrop.ui.pick_target"), px, y + 7);
        float sw = Math.min(110, pw * 0.42f);
        search.render(ui, px + pw - sw, y + 4, sw, 15, true);

        // quick-pick buckets by the multiplier they'd give your current stake
        double[] mults = {1.5, 2, 3, 5, 10, 20};
        float mx = px, my = y + 22;
        for (double m : mults) {
            var l = class_2561.method_43470("x" + UpgradeRules.multText(m));
            float cw = Draw.width(l) + 12;
            if (mx + cw > px + pw) {
                break;
            }
            // Presets work only with a non-zero stake. Clicking the active one clears the filter
            // without touching the target.
            Widgets.chip(ui, "mult" + m, mx, my, cw, 15, l, sv > 0 && multFilter == m, sv > 0 && !frozen, () -> {
                if (multFilter == m) {
                    multFilter = 0;
                } else {
                    multFilter = m;
                    pickMultiplier(sv, m);
                }
                // Any preset click resets the catalog scroll, since the filtered list changes
                // length.
                catTarget = 0;
            });
            mx += cw + 4;
        }

        // filter by search + "can this target even be reached at a 1% chance"
        String q = search.value.trim().toLowerCase(Locale.ROOT);
        // This is the target price at which chance() falls to exactly 1%, the same floor the
        // upgrade button needs (ch ≥ 0.01). For example, a 500 stake at an RTP of 0.9 allows
        // targets up to 45,000.
        long maxPrice = sv > 0 ? (long) (sv * ClientData.upgradeRtp / UpgradeRules.MIN_CHANCE) : Long.MAX_VALUE;
        // Without a preset the floor is sv + 1, because chance() returns 0 for any target not
        // worth more than the stake. With a preset it is the stake times the multiplier, rounded
        // up.
        long minPrice = sv > 0 ? (multFilter > 0 ? (long) Math.ceil(sv * multFilter) : sv + 1) : 0;
        var list = new ArrayList<ClientData.Target>();
        for (var t : ClientData.catalog) {
            // With an empty stake every catalog entry passes the price bounds. Only the search
            // filters it.
            if (sv > 0 && (t.price() < minPrice || t.price() > maxPrice)) {
                continue;
            }
            if (!q.isEmpty() && !t.search().contains(q)) {
                continue;
            }
            list.add(t);
        }

        float gy = my + 20;
        float gh = y + h - 6 - gy;
        float gap = 4;
        int cols = Math.max(4, (int) ((pw + gap) / (42 + gap)));
        float tw = (pw - 6 - gap * (cols - 1)) / cols;
        float th = 42;
        int rows = (list.size() + cols - 1) / cols;
        float content = rows * (th + gap);
        catTarget = clamp(catTarget, 0, Math.max(0, content - gh));
        catScroll = approach(catScroll, catTarget, ui.dt);
        ui.onScroll(px, gy, pw, gh, a -> catTarget -= (float) a * 36);

        ui.clip(px, gy, px + pw, gy + gh);
        // The first index is rounded down to the start of a row. Rows are fixed height, so the
        // loop can begin there and stop at the first tile below the view.
        int first = Math.max(0, (int) (catScroll / (th + gap)) * cols);
        for (int i = first; i < list.size(); i++) {
            float tx = px + (i % cols) * (tw + gap);
            float ty = gy + (i / cols) * (th + gap) - catScroll;
            if (ty > gy + gh) {
                break;
            }
            var t = list.get(i);
            boolean sel = t.item() == target;
            boolean hover = Widgets.itemTile(ui, "t" + i + t.item().hashCode(), tx, ty, tw, th, t.stack(), t.price(), sel, false,
                    frozen ? null : (b, s) -> {
                        Sfx.click();
                        // sel is captured when the tile is drawn, so clicking the selected target
                        // clears it. setTarget resets the count only when the item differs.
                        setTarget(sel ? null : t.item());   // picking the target resets its count
                    });
            if (sv > 0) {
                g.method_51448().method_22903();
                Draw.lift(g, 215);   // over the tile's count readout
                Draw.text(g, class_2561.method_43470(multLabel((double) t.price() / sv)), tx + 3, ty + 2, 0xFFE8C24A, 1, true);
                g.method_51448().method_22909();
            }
            if (hover) {
                double c = chance(sv, t.price());
                ui.tooltip(t.stack(), c > 0
                        ? List.of(class_2561.method_43473(),
                        class_2561.method_43469("minedrop.ui.chance", CasesTab.percent(c)).method_27692(class_124.field_1075))
                        : List.of());
            }
        }
        ui.unclip();
        Widgets.scrollbar(ui, px + pw - 3, gy, gh, catScroll, content);
        if (list.isEmpty()) {
            Draw.center(g, class_2561.method_43471("minedrop.ui.nothing_found"), px + pw / 2, gy + gh / 2 - 4, 0xFF5E6470, 1, false);
        }
    }

    /** Picks the first catalog target worth at least {@code m} times the stake that is still reachable. */
    private void pickMultiplier(long sv, double m) {
        // This takes the first match in catalog order that meets both bounds. If none qualifies,
        // the current target is kept.
        long want = (long) Math.ceil(sv * m);
        long maxPrice = (long) (sv * ClientData.upgradeRtp / UpgradeRules.MIN_CHANCE);
        for (var t : ClientData.catalog) {
            if (t.price() >= want && t.price() <= maxPrice) {
                setTarget(t.item());
                return;
            }
        }
    }

    private static String multLabel(double m) {
        // Below x100 two decimals are shown, otherwise one: 2.5 becomes ×2.50 and 150 becomes
        // ×150.0.
        return String.format(Locale.ROOT, m < 100 ? "×%.2f" : "×%.1f", m);
    }

    // ----- dev panel hooks -----

    /** Dev: stake the given vault items in full and pick the target. */
    public void devSetup(List<Long> uids, class_1792 t) {
        stake.clear();
        for (long uid : uids) {
            var v = ClientData.vaultItem(uid);
            if (v != null) {
                stake.put(uid, v.stack().method_7947());
            }
        }
        setTarget(t);
    }

    /** Dev: open/close the stake-count popup on the first staged stack at half. */
    public void devPopup(boolean open) {
        if (!open) {
            popupOpen = false;
            return;
        }
        for (long uid : stake.keySet()) {
            var v = ClientData.vaultItem(uid);
            if (v != null) {
                openPopup(uid, v.stack(), v.stack().method_7947(), Math.max(1, v.stack().method_7947() / 2));
                return;
            }
        }
    }

    /** Dev: apply the x-multiplier preset. */
    public void devMult(double m) {
        multFilter = m;
        // The preset is computed from the live stake value, not the locked one.
        pickMultiplier(stakeValue(), m);
    }

    /** Dev: fire the real start() (sends the Upgrade packet, enters the WAIT phase). */
    public void devStart() {
        // start() builds the locked target and packet from target, so it is called only with one
        // picked, as the button's ok check also requires.
        if (target != null) {
            start();
        }
    }
}
