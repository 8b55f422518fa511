/*
 * Runs scripted UI walkthroughs that capture screenshots, and only when the minedrop.devshots
 * system property is set. Each client tick, once a player exists and the catalog has arrived, a
 * counter advances. Fixed tick numbers then trigger actions: opening the screen, switching tabs,
 * calling dev hooks on the tabs, or sending packets, with captures in between. The property value
 * picks the script. "preview" only opens the exchange tab, "flow" and "crash" run their own
 * switches, and any other value runs the default cases, vault, upgrade and HUD script. Every
 * script except preview ends by calling mc.method_1592.
 */
package dev.taldebex.minedrop.client;

import dev.taldebex.minedrop.ModItems;
import dev.taldebex.minedrop.client.ui.MineDropScreen;
import dev.taldebex.minedrop.net.Payloads;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1132;
import net.minecraft.class_1661;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3222;
import org.lwjgl.glfw.GLFW;

/**
 * Screenshot scenarios, gated on {@code -Dminedrop.devshots=<scenario>}. Drives the UI through
 * each tab and saves PNGs into the run dir's screenshots/ directory.
 */
@Environment(EnvType.CLIENT)
final class DevShots {
    private DevShots() {}

    /**
     * These flags are read once when the class loads. ON is true for any value, the empty string
     * included.
     */
    private static final boolean ON = System.getProperty("minedrop.devshots") != null;
    private static final boolean FLOW = "flow".equals(System.getProperty("minedrop.devshots"));
    private static final boolean CRASH = "crash".equals(System.getProperty("minedrop.devshots"));
    /**
     * Starts at -1 so the first counted tick is 0. It is never reset, so a script runs once per
     * client session. It only advances while the gate in tick passes, so waiting for a player or
     * the catalog pauses the script instead of skipping steps.
     */
    private static int t = -1;

    static void tick(class_310 mc) {
        if (!ON || mc.field_1724 == null || !ClientData.catalogReceived) return;
        t++;
        // This is captured before this tick's action runs. A screen opened at tick 40 therefore
        // shows up in s only from the next tick on. Each step that needs s checks it for null, so
        // a step is skipped if the screen has been closed.
        MineDropScreen s = mc.field_1755 instanceof MineDropScreen m ? m : null;

        // Unlike the cached flags, this reads the property on every tick. After tick 40 the
        // preview script does nothing more and never ends.
        if ("preview".equals(System.getProperty("minedrop.devshots"))) {
            if (t == 40) { MineDropScreen scr = new MineDropScreen(); mc.method_1507(scr); scr.setTab(MineDropScreen.TAB_EXCHANGE); }
            return;
        }

        if (FLOW) { flow(mc, s); return; }
        if (CRASH) { crash(mc, s); return; }

        // Tick numbers with no case pass with no action, leaving time for animations and server
        // replies before the next capture.
        switch (t) {
            // ---- Cases tab ----
            case 40 -> { var scr = new MineDropScreen(); mc.method_1507(scr); scr.setTab(MineDropScreen.TAB_CASES); }
            case 70 -> shot(mc, "01_cases");
            case 80 -> { if (s != null) s.casesTab.openDetail("miner"); }
            case 100 -> shot(mc, "02_detail");
            case 110 -> { if (s != null) s.casesTab.devOpen("miner", 1); }     // single spin
            case 150 -> shot(mc, "03_spin");
            case 250 -> shot(mc, "04_reveal");
            case 260 -> { if (s != null) s.casesTab.devOpen("warrior", 4); }

            case 300 -> shot(mc, "05_multi");
            case 400 -> shot(mc, "06_multi_reveal");

            // ---- Vault tab ----
            case 410 -> { if (s != null) s.setTab(MineDropScreen.TAB_VAULT); }
            case 430 -> shot(mc, "07_vault");

            // ---- Upgrade tab ----
            case 440 -> {
                if (s != null) {
                    s.setTab(MineDropScreen.TAB_UPGRADE);
                    // Takes the uids of the first two vault items, or fewer if the vault holds
                    // fewer.
                    List<Long> uids = new ArrayList<>();
                    for (Payloads.VaultItem v : ClientData.vault) {
                        if (uids.size() < 2) uids.add(v.uid());
                    }
                    s.upgradeTab.devSetup(uids, class_1802.field_8833);
                    s.upgradeTab.devMult(3.0);
                }
            }
            case 455 -> { if (s != null) s.upgradeTab.devPopup(true); }
            case 460 -> shot(mc, "08_upgrade");
            case 462 -> { if (s != null) s.upgradeTab.devPopup(false); }
            case 470 -> { if (s != null) s.upgradeTab.devStart(); }
            case 495 -> shot(mc, "09_upgrade_spin");
            case 530 -> shot(mc, "09b_secret");
            case 590 -> shot(mc, "10_upgrade_result");
            case 615 -> shot(mc, "10b_upgrade_after");

            // ---- HUD overlay (close the UI, select the last hotbar slot) ----
            case 640 -> {
                mc.method_1507(null);
                mc.field_1724.method_31548().field_7545 = 8;   // hotbar slot 9
            }
            case 660 -> shot(mc, "11_hud");

            // This is the final step of the default script.
            case 670 -> mc.method_1592();
        }
    }

    /** End-to-end flow: deposit -> sell -> free case -> withdraw -> drop -> respawn. */
    private static void flow(class_310 mc, MineDropScreen s) {
        switch (t) {
            case 40 -> { var scr = new MineDropScreen(); mc.method_1507(scr); scr.setTab(MineDropScreen.TAB_VAULT); }
            case 60 -> shot(mc, "f01_start");
            case 70 -> ClientPlayNetworking.send(new Payloads.Deposit(-1, false));
            case 90 -> shot(mc, "f02_deposited");
            case 100 -> {
                // Lists every uid in the vault as of the last state sync. If the sync from the
                // deposit at tick 70 has not arrived yet, only items already in the vault are
                // sold.
                List<Long> all = new ArrayList<>();
                for (Payloads.VaultItem v : ClientData.vault) all.add(v.uid());
                ClientPlayNetworking.send(new Payloads.VaultAction(Payloads.VAULT_SELL, all));
            }
            case 120 -> shot(mc, "f03_sold");
            case 130 -> { if (s != null) { s.setTab(MineDropScreen.TAB_CASES); s.casesTab.devOpen("free", 1); } }
            case 280 -> shot(mc, "f04_free_case");
            case 290 -> {
                List<Long> all = new ArrayList<>();
                for (Payloads.VaultItem v : ClientData.vault) all.add(v.uid());
                ClientPlayNetworking.send(new Payloads.VaultAction(Payloads.VAULT_WITHDRAW, all));
                if (s != null) s.setTab(MineDropScreen.TAB_VAULT);
            }
            case 310 -> shot(mc, "f05_withdrawn");
            case 320 -> {
                mc.method_1507(null);
                // terminalSlot can return any inventory index, so the selected slot only changes
                // when the terminal is in slots 0 to 8. method_7290(true) is then called either
                // way, and its result is printed alongside the slot.
                int slot = terminalSlot(mc);
                if (slot >= 0 && slot < 9) mc.field_1724.method_31548().field_7545 = slot;
                boolean dropped = mc.field_1724.method_7290(true);
                System.out.println("MINEDROP TEST q-drop: slot=" + slot + " droppedReported=" + dropped);
            }
            case 340 -> System.out.println("MINEDROP TEST after q: slot=" + terminalSlot(mc));
            // kill the player on the integrated server
            case 350 -> {
                // The server object is null when not playing on the integrated server, and then
                // this step does nothing. The player is looked up by UUID on the server thread
                // through execute, and nothing happens if the lookup finds no one.
                class_1132 server = mc.method_1576();
                UUID uuid = mc.field_1724.method_5667();
                if (server != null) {
                    server.execute(() -> {
                        class_3222 sp = server.method_3760().method_14602(uuid);
                        if (sp != null) sp.method_5768();
                    });
                }
            }
            case 390 -> mc.field_1724.method_7331();
            case 440 -> {
                System.out.println("MINEDROP TEST after respawn: slot=" + terminalSlot(mc));
                shot(mc, "f06_respawned");
            }
            case 450 -> mc.method_1592();
        }
    }

    /** Crash tab walkthrough: manual and auto rounds, then a case open and the vault. */
    private static void crash(class_310 mc, MineDropScreen s) {
        switch (t) {
            case 40 -> { var scr = new MineDropScreen(); mc.method_1507(scr); scr.setTab(MineDropScreen.TAB_CRASH); }
            case 60 -> shot(mc, "c01_idle");
            // The first call passes an empty second argument, unlike the auto round at tick 240.
            case 70 -> { if (s != null) s.crashTab.devBet("5", ""); }
            case 82 -> shot(mc, "c02_ignite");
            case 140 -> shot(mc, "c03_flying");
            // Sends a Space press through the crash tab's own key handler, not through the screen.
            case 150 -> { if (s != null) s.crashTab.keyPressed(GLFW.GLFW_KEY_SPACE); }
            case 165 -> shot(mc, "c04_cashed");
            case 197 -> shot(mc, "c05_boom");
            case 215 -> shot(mc, "c05b_boom_after");
            case 240 -> { if (s != null) s.crashTab.devBet("5", "2"); }   // auto 2x
            case 375 -> shot(mc, "c06_auto");
            // The tab switch happens while the round at tick 240 may still be in progress.
            case 420 -> { if (s != null) s.setTab(MineDropScreen.TAB_CASES); }   // leave mid-round
            case 426 -> shot(mc, "c07_cases_anim");
            case 450 -> shot(mc, "c08_cases");
            case 460 -> { if (s != null) s.casesTab.devOpen("penny", 1); }
            case 500 -> shot(mc, "c09_spin");
            case 600 -> shot(mc, "c10_reveal");
            case 610 -> { if (s != null) s.setTab(MineDropScreen.TAB_VAULT); }
            case 630 -> shot(mc, "c11_vault");
            case 640 -> mc.method_1592();
        }
    }

    /**
     * Scans every inventory slot from index 0 upward and returns the first one holding the
     * terminal, or -1 if none does. The index can be 9 or higher.
     */
    private static int terminalSlot(class_310 mc) {
        class_1661 inv = mc.field_1724.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            if (inv.method_5438(i).method_31574(ModItems.TERMINAL)) return i;
        }
        return -1;
    }

    /**
     * Prefixes the name with md_ and appends .png, so "01_cases" becomes md_01_cases.png. The
     * completion callback discards its message.
     */
    private static void shot(class_310 mc, String name) {
        class_318.method_22690(mc.field_1697, "md_" + name + ".png", mc.method_1522(), c -> {});
    }
}
