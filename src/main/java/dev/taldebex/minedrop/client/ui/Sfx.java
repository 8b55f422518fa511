/*
 * Static helpers that turn UI events into vanilla sound events at fixed pitch and volume. Some
 * take a caller-supplied pitch, and some start two sounds at once that play together. Every helper
 * goes through play, which checks ClientData.sound before handing a UI sound instance to the
 * client's sound manager. Some sound constants are unwrapped with comp_349() before use, while
 * others are passed directly.
 */
package dev.taldebex.minedrop.client.ui;

import dev.taldebex.minedrop.client.ClientData;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

/** UI sound effects, played only while sound is enabled in the client settings. */
@Environment(EnvType.CLIENT)
public final class Sfx {
    private Sfx() {}

    /**
     * Plays nothing when ClientData.sound is false. Otherwise it builds a UI sound instance from
     * the event, pitch and volume and plays it at once.
     */
    private static void play(class_3414 event, float pitch, float volume) {
        if (!ClientData.sound) return;
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_4757(event, pitch, volume));
    }

    public static void click() { play(class_3417.field_15015.comp_349(), 1.2f, 0.35f); }

    public static void hover() { play(class_3417.field_15204.comp_349(), 2.0f, 0.08f); }

    /**
     * tick, coins and milestone take the pitch from the caller, so repeated calls can step it.
     */
    public static void tick(float pitch) { play(class_3417.field_15204.comp_349(), pitch, 0.45f); }

    public static void open() { play(class_3417.field_48793, 1.0f, 0.6f); }

    /** Sound and pitch rise with the rarity ordinal. */
    public static void reveal(int rarityOrdinal) {
        // Ordinals 5 and above share one sound and ordinals 3–4 another. Lower ordinals use a
        // third sound whose pitch rises 0.1 per step: 0 gives 0.9, 2 gives 1.1.
        if (rarityOrdinal >= 5)
            play(class_3417.field_15195, 1.0f, 0.7f);
        else if (rarityOrdinal >= 3)
            play(class_3417.field_14709, 1.1f, 0.6f);
        else
            play(class_3417.field_14627, 0.9f + rarityOrdinal * 0.1f, 0.6f);
    }

    public static void win() {
        play(class_3417.field_15195, 1.1f, 0.7f);
    }

    public static void enchant() {
        // Both sounds start in the same call, so they overlap.
        play(class_3417.field_15119, 1.0f, 0.9f);
        play(class_3417.field_43154, 1.3f, 0.6f);
    }

    public static void secret() {
        play(class_3417.field_14725.comp_349(), 1.6f, 0.8f);
        play(class_3417.field_26980, 1.2f, 1.0f);
    }

    public static void ultra() {
        play(class_3417.field_15195, 1.0f, 0.8f);
        play(class_3417.field_14709, 1.4f, 0.6f);
    }

    public static void lose() {
        play(class_3417.field_15075, 0.7f, 0.6f);
        play(class_3417.field_14793.comp_349(), 0.5f, 0.4f);
    }

    public static void sell() {
        play(class_3417.field_26980, 1.4f, 0.9f);
        play(class_3417.field_14627, 1.3f, 0.4f);
    }

    public static void deposit() {
        play(class_3417.field_48791, 1.2f, 0.6f);
    }

    public static void error() { play(class_3417.field_15008, 1.0f, 0.5f); }

    public static void coins(float pitch) {
        play(class_3417.field_14627, pitch, 0.35f);
    }

    public static void ignite() { play(class_3417.field_15145, 1.0f, 0.7f); }

    public static void launch() { play(class_3417.field_14702, 1.0f, 0.9f); }

    public static void blast(boolean big) {
        // big picks the first sound, and the second one always plays.
        play(big ? class_3417.field_15188 : class_3417.field_14917, 1.0f, 0.8f);
        play(class_3417.field_14800, 1.0f, 0.5f);
    }

    public static void cashout() {
        play(class_3417.field_14709, 1.6f, 0.5f);
        play(class_3417.field_26980, 1.5f, 0.9f);
    }

    public static void milestone(float pitch) {
        play(class_3417.field_14622.comp_349(), pitch, 0.35f);
    }
}
