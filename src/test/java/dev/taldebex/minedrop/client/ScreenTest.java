/*
 * Drives the terminal screen through the console host's key, click and type commands. It checks
 * both what is drawn and which payloads reach the server. Before each test the server receivers
 * for seven action payloads are replaced by spies. Each spy records the payload in sent and then
 * calls the real handler, and restore puts the real ones back afterwards. find() locates drawn
 * text that holds still between two frames, click() aims at its centre, and sent() waits for and
 * returns the latest payload of a type.
 */
package dev.taldebex.minedrop.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.taldebex.minedrop.HostTest;
import dev.taldebex.minedrop.cases.CaseDef;
import dev.taldebex.minedrop.client.ui.MineDropScreen;
import dev.taldebex.minedrop.economy.Money;
import dev.taldebex.minedrop.net.Payloads;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The terminal screen driven by key, click and type lines, up to the payloads the server gets. */
class ScreenTest extends HostTest {
    /** Payloads the server's receivers got, in order. */
    private final List<Object> sent = new ArrayList<>();
    /**
     * Undo steps collected by unplug and run after each test, so swapped receivers do not leak
     * into the next test.
     */
    private final List<Runnable> restore = new ArrayList<>();

    @BeforeEach
    void spyOnServer() {
        ClientData.fast = true;
        for (var type : List.of(Payloads.OpenCase.TYPE, Payloads.Deposit.TYPE, Payloads.VaultAction.TYPE,
                Payloads.Upgrade.TYPE, Payloads.CrashBet.TYPE, Payloads.CrashCashout.TYPE, Payloads.Exchange.TYPE))
            spy(type);
    }

    @AfterEach
    void unspy() {
        restore.forEach(Runnable::run);
    }

    private <T extends class_8710> void spy(class_8710.class_9154<T> type) {
        // The real handler is taken out and kept so the spy can pass each payload on to it.
        ServerPlayNetworking.PlayPayloadHandler<T> real = unplug(type);
        ServerPlayNetworking.registerGlobalReceiver(type, (p, c) -> {
            sent.add(p);
            real.receive(p, c);
        });
    }

    /** Takes the server's receiver away until the test ends. */
    @SuppressWarnings("unchecked")
    private <T extends class_8710> ServerPlayNetworking.PlayPayloadHandler<T> unplug(class_8710.class_9154<T> type) {
        var real = (ServerPlayNetworking.PlayPayloadHandler<T>) ServerPlayNetworking.unregisterGlobalReceiver(type);
        restore.add(() -> {
            // Restoring first removes whatever receiver the test left, whether the spy or none,
            // and then puts the real one back.
            ServerPlayNetworking.unregisterGlobalReceiver(type);
            ServerPlayNetworking.registerGlobalReceiver(type, real);
        });
        return real;
    }

    /** The first (or last) string drawn as text, once it holds still between two frames. */
    private class_332.Drawn find(Predicate<String> text, boolean last) {
        class_332.Drawn before = null;
        // Up to 150 frames about 40 ms apart, roughly six seconds, before giving up.
        for (int i = 0; i < 150; i++) {
            class_332.Drawn found = null;
            // With last true each match overwrites found, leaving the last match; otherwise only
            // the first is kept.
            for (var d : host.client.render().texts) if (text.test(d.text()) && (found == null || last)) found = d;
            // Returning only when two frames in a row give an equal entry avoids clicking text
            // that is still moving or appearing.
            if (found != null && found.equals(before)) return found;
            before = found;
            ticks(1);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("not drawn: " + text);
    }

    private void click(class_332.Drawn d, int button) {
        // Aims at the centre of the drawn box, x plus half its width and y plus half its height.
        run("click " + (d.x() + d.width() / 2) + " " + (d.y() + d.height() / 2) + " " + button);
    }

    private void click(String text, boolean last, int button) {
        click(find(text::equals, last), button);
    }

    private void click(String text) {
        click(text, false, 0);
    }

    /** Sends a payload from the server to the player. */
    private void fromServer(class_8710 payload) {
        ServerPlayNetworking.send(player(), payload);
        // Two ticks let the payload arrive and be handled before the test reads the screen.
        ticks(2);
    }

    private class_332.Drawn find(String text) {
        return find(text::equals, false);
    }

    private boolean shown(String text) {
        return host.client.render().texts.stream().anyMatch(d -> d.text().equals(text));
    }

    private MineDropScreen open(int key) {
        // b opens the screen and the number key picks a tab one below it; key 4 gives tab 3
        // further down.
        run("key b");
        run("key " + key);
        return assertInstanceOf(MineDropScreen.class, host.client.field_1755);
    }

    private <T> T sent(Class<T> type) {
        until(() -> sent.stream().anyMatch(type::isInstance));
        // reduce keeps the last match, so a repeated send returns the newest payload.
        return type.cast(sent.stream().filter(type::isInstance).reduce((a, b) -> b).get());
    }

    /** Gives five of the item and deposits them by clicking their slot in the vault tab. */
    private void stock(String item) {
        run("give " + item + " 5");
        open(2);
        click("5");
        // Waiting for a vault entry means the deposit was handled before the test goes on.
        until(() -> !ClientData.vault.isEmpty());
    }

    /** The value drawn on the first vault entry's tile. */
    private String tile() {
        // Tiles show the short money form of the value, so tests click a tile by that string.
        return Money.shortFormat(ClientData.prices.value(ClientData.vault.get(0).stack()));
    }

    // ---- one job test per tab, and the tooltip lines

    @Test
    void casesTabOpensTheFreeCaseAndRevealsTheDrop() {
        open(1);
        click("Free Case");
        click("Open free");
        assertEquals(new Payloads.OpenCase("free", 1), sent(Payloads.OpenCase.class));
        find("Sell for");
    }

    @Test
    void vaultTabDepositsASlotThenSellsTheSelection() {
        run("give minecraft:item_8477 5");
        open(2);
        click("5");
        assertEquals(new Payloads.Deposit(1, false), sent(Payloads.Deposit.class));
        until(() -> ClientData.vault.size() == 1);
        long uid = ClientData.vault.get(0).uid();
        // last = true picks the final drawn match, since the same value text can be drawn more
        // than once.
        click(tile(), true, 0);
        click("Sell");
        // Action 0 with the selected uid is the sell; the withdraw test below sends action 1.
        assertEquals(new Payloads.VaultAction(0, List.of(uid)), sent(Payloads.VaultAction.class));
    }

    @Test
    void vaultTabShiftClickDepositsEveryStackOfTheKind() {
        run("give minecraft:item_8620 64");
        run("give minecraft:item_8620 10");
        open(2);
        class_332.Drawn d = find("10");
        // The shift+ prefix makes the click a shift-click, which shows up as the true flag in
        // Deposit(2, true).
        run("click shift+" + (d.x() + d.width() / 2) + " " + (d.y() + d.height() / 2));
        assertEquals(new Payloads.Deposit(2, true), sent(Payloads.Deposit.class));
    }

    @Test
    void upgradeTabStakesAPickedCountForAMultiplierTarget() {
        stock("minecraft:item_8477");
        run("key 3");
        click(tile(), true, 0);
        find("How many to stake?");
        // Backspace removes a character from the count field before 3 is typed.
        run("key backspace");
        run("type 3");
        run("key enter");
        click("x2");
        click("Upgrade", true, 0);
        Payloads.Upgrade up = sent(Payloads.Upgrade.class);
        assertEquals(List.of(ClientData.vault.get(0).uid()), up.uids());
        assertEquals(List.of(3), up.counts());
        assertTrue(ClientData.prices.base(up.target()) >= 2 * 150);
        // Any of the three outcome labels passes, since the result is random.
        find(t -> t.equals("WIN!") || t.equals("Lost") || t.equals("RED ZONE!"), false);
    }

    @Test
    void crashTabLaunchesTheTypedBetAndAutoTarget() {
        run("/minedrop give @s 5000");
        open(4);
        click("1");
        run("type 20");
        click("Off");
        run("type 1.5");
        click("Launch");
        // Amounts are in hundredths: typing 20 after clicking the field gives a bet of 2000, and
        // an auto target of 1.5 becomes 150.
        assertEquals(new Payloads.CrashBet(2000, 150), sent(Payloads.CrashBet.class));
    }

    @Test
    void exchangeTabSendsThePickedSourceForACheaperTarget() {
        stock("minecraft:item_8477");
        run("key 5");
        click(tile(), true, 0);
        click(Money.shortFormat(ClientData.catalog.get(0).price()));
        click("Exchange", true, 0);
        Payloads.Exchange ex = sent(Payloads.Exchange.class);
        assertEquals(List.of(ClientData.vault.get(0).uid()), ex.uids());
        assertEquals(List.of(1), ex.counts());
        assertEquals(64, ex.targetCount());
        // Two vault entries show the target was added next to what remained of the source.
        until(() -> ClientData.vault.size() == 2);
    }

    @Test
    void tooltipsShowThePriceOfOneAndOfTheStack() {
        List<String> one = lines(new class_1799(class_1802.field_8477));
        List<String> five = lines(new class_1799(class_1802.field_8477, 5));
        long unit = ClientData.prices.value(new class_1799(class_1802.field_8477));
        // The last tooltip line holds the price, and a single item leaves out the "each" part.
        assertEquals("◆ Worth " + Money.format(unit) + " coins", one.get(one.size() - 1));
        assertEquals("◆ Worth " + Money.format(unit * 5) + " coins (" + Money.format(unit) + " each)", five.get(five.size() - 1));
    }

    // ---- the branches

    @Test
    void openingClosingNoServerAndSettings() throws Exception {
        run("key b");
        assertInstanceOf(MineDropScreen.class, host.client.field_1755);
        run("key b");
        assertNull(host.client.field_1755);
        // use and key 3 open the screen on tab 2, escape closes it, and lastTab=2 then has to be
        // in the settings file.
        run("use");
        run("key 3");
        run("key escape");
        assertNull(host.client.field_1755);
        Path file = world.resolve("config/minedrop-client.properties");
        assertTrue(Files.readString(file).contains("lastTab=2"));

        // Rewriting the file and reloading shows the settings are read back: sound goes off and
        // the screen reopens on tab 4.
        Files.writeString(file, "sound=false\nfast=true\nlastTab=4\n");
        ClientData.loadSettings();
        assertFalse(ClientData.sound);
        run("key b");
        assertEquals(4, ((MineDropScreen) host.client.field_1755).tab());
        run("key escape");

        // With no RequestSync receiver on the server, b prints the action-bar message and opens no
        // screen.
        unplug(Payloads.RequestSync.TYPE);
        assertTrue(printed(() -> run("key b")).contains("[Action bar] This server does not have MineDrop."));
        assertNull(host.client.field_1755);
    }

    @Test
    void tabsBalanceFeedToastsAndToggles() {
        host.client.field_1690.field_1842 = true;
        run("/minedrop give @s 5000");
        MineDropScreen s = open(1);
        click("Vault");
        assertEquals(1, s.tab());
        run("key 4");
        assertEquals(3, s.tab());
        // 5 000 is the balance after the give, drawn with a space between the thousands.
        find("5 000");
        fromServer(new Payloads.Feed(List.of(new Payloads.FeedEntry(new class_1799(class_1802.field_8477, 7), -1, 0, "minedrop.case.free", ""))));
        find("7");
        assertFalse(shown("No drops yet"));
        fromServer(new Payloads.Notice(class_2561.method_43470("A notice"), false));
        find("A notice");
        boolean sound = ClientData.sound;
        // The two toggles are drawn at fixed points, 571,24 for sound and 591,24 for fast opening.
        run("click 571 24");
        assertEquals(!sound, ClientData.sound);
        run("click 591 24");
        assertFalse(ClientData.fast);
        find("Fast opening off");
    }

    @Test
    void casesCategoryDetailCountsAndKeys() {
        open(1);
        click("Farming");
        find("Seeds");
        // Crumbs must not appear in the Farming list.
        assertFalse(shown("Crumbs"));
        click("Seeds");
        CaseDef seeds = ClientData.caseById.get("seeds");
        find(t -> t.startsWith(seeds.drops().size() + " items"), false);
        // Locale.ROOT keeps a dot in the percent, so a chance of 0.0125 is drawn as "1.25%".
        find(String.format(Locale.ROOT, "%.2f%%", seeds.chance(0) * 100));
        click("x3");
        run("key space");
        // Three seeds cases cost more than the player has, so space shows the coins notice. After
        // the give, the same key sends OpenCase with count 3.
        find(t -> t.startsWith("Not enough coins"), false);
        run("/minedrop give @s 5000");
        run("key space");
        assertEquals(new Payloads.OpenCase("seeds", 3), sent(Payloads.OpenCase.class));
        run("key backspace");
        assertTrue(shown("Contents"));
        find("Sell for");
    }

    @Test
    void vaultSortsWithdrawsDepositsAllAndShowsStats() {
        // cheap is the registry id of the first catalog item, so a second, lower-valued kind can
        // be given by name.
        String cheap = class_7923.field_41178.method_10221(ClientData.catalog.get(0).item()).toString();
        run("give minecraft:item_8477 5");
        run("give " + cheap + " 5");
        open(2);
        click("5", true, 0);
        until(() -> ClientData.vault.size() == 1);
        click("5", true, 0);
        until(() -> ClientData.vault.size() == 2);
        String dear = value(class_1802.field_8477), low = value(ClientData.catalog.get(0).item());
        // Before sorting, the dearer tile is drawn left of the cheaper one; clicking Cheapest
        // swaps them.
        assertTrue(find(dear).x() < find(low).x());
        click("Cheapest");
        assertTrue(find(low).x() < find(dear).x());
        long uid = ClientData.vault.stream().filter(v -> v.stack().method_31574(class_1802.field_8477)).findFirst().get().uid();
        click(dear);
        click("Withdraw");
        assertEquals(new Payloads.VaultAction(1, List.of(uid)), sent(Payloads.VaultAction.class));
        click("Deposit all");
        assertEquals(new Payloads.Deposit(-1, false), sent(Payloads.Deposit.class));
        find("Upgrades won / lost");
    }

    /** The value drawn on the tile of the vault entry of this item. */
    private String value(class_1792 item) {
        return Money.shortFormat(ClientData.prices.value(ClientData.vault.stream()
                .filter(v -> v.stack().method_31574(item)).findFirst().get().stack()));
    }

    @Test
    void crashAutoChipsCashOutByButtonAndKeyAndHistory() {
        run("/minedrop give @s 5000");
        open(4);
        click("×1.5");
        find(t -> t.startsWith("Chance to reach it"), false);
        fromServer(new Payloads.CrashStart(2000, 0, 0));
        click("Cash out");
        sent(Payloads.CrashCashout.class);
        // Clearing sent makes the next sent() wait for a fresh cashout, this time from the space
        // key.
        sent.clear();
        fromServer(new Payloads.CrashStart(2000, 0, 0));
        find("Cash out");
        run("key space");
        sent(Payloads.CrashCashout.class);
        fromServer(new Payloads.CrashEnd(false, 0, 123, 0));
        find("Crashed!");
        // A crash point of 123 is kept as is in the history and drawn as ×1.23, in hundredths.
        assertEquals(123, ClientData.crashHistory.get(0));
        find("×1.23");
    }

    @Test
    void exchangeCountPopupQuantityAndErrorNotice() {
        stock("minecraft:item_8477");
        run("key 5");
        long uid = ClientData.vault.get(0).uid();
        // Button 1 on the tile opens the count popup.
        click(tile(), true, 1);
        find("How many to trade?");
        click("Max");
        click("OK");
        click(Money.shortFormat(ClientData.catalog.get(0).price()));
        click("64");
        // ctrl+backspace clears the 64 so that 10 takes its place.
        run("key ctrl+backspace");
        run("type 10");
        class_332.Drawn exchange = find("Exchange"::equals, true);
        // Withdrawing the source from the client just before the click makes the server refuse the
        // Exchange with the error notice.
        ClientPlayNetworking.send(new Payloads.VaultAction(1, List.of(uid)));
        click(exchange, 0);
        Payloads.Exchange ex = sent(Payloads.Exchange.class);
        // Max picked all 5 of the stocked items.
        assertEquals(List.of(5), ex.counts());
        assertEquals(10, ex.targetCount());
        find("An item is no longer in your vault.");
    }

    @Test
    void outsideTheScreenActionBarAndHudPill() {
        assertTrue(printed(() -> fromServer(new Payloads.Notice(class_2561.method_43470("Sold"), false)))
                .contains("[Action bar] Sold"));

        String pill = Money.format(ClientData.balance);
        assertTrue(shown(pill));
        run("hold 1");
        // The pill disappears after run("hold 1") and shows again once slot 0's stack is moved
        // into slot 40 and slot 0 is emptied.
        assertFalse(shown(pill));
        player().method_31548().method_5447(40, player().method_31548().method_5438(0));
        player().method_31548().method_5447(0, class_1799.field_8037);
        ticks(3);
        assertTrue(shown(pill));
    }

    private List<String> lines(class_1799 stack) {
        return class_437.method_25408(host.client, stack).stream().map(class_2561::getString).toList();
    }
}
